/*
 * Typed view over a database Record that exposes the FName and FSqlVersion columns as the module
 * name and SQL version; it can be empty, wrap a record or be built from a ResultSet row.
 */
package com.melrivex.quicksilver.toolset.pack.common.model;

import com.melrivex.common.advanced.db.dataset.Record;

import java.sql.ResultSet;

public class ModuleVersionModel extends Record {
	private static final long serialVersionUID = 1L;

	public ModuleVersionModel() {
	}

	public ModuleVersionModel(Record record) {
		super(record);
	}

	public ModuleVersionModel(ResultSet rs) {
		super(rs);
	}

	public String getName() {
		return getString("FName");
	}

	public String getSqlVersion() {
		return getString("FSqlVersion");
	}

}
