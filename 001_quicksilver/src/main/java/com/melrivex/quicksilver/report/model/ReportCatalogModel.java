/*
 * Wraps one report catalog row as a tree entity, built empty or from a Record, a JDBC ResultSet or
 * a JSON object, and reads its name from the FName column.
 */
package com.melrivex.quicksilver.report.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.TreeEntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

public class ReportCatalogModel extends TreeEntityModel {
	private static final long serialVersionUID = 1L;

	public ReportCatalogModel() {
	}

	public ReportCatalogModel(Record record) {
		super(record);
	}

	public ReportCatalogModel(ResultSet rs) {
		super(rs);
	}

	public ReportCatalogModel(JSONObject json) {
		super(json);
	}

	public String getName() {
		return getString("FName");
	}
}
