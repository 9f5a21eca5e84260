/*
 * Read-only view of a BaseModel record describing a module's version. The constructors pass a
 * Record, ResultSet or JSON object to the base class, and the getters return the FName,
 * FMajorVersion, FBuildVersion and FSqlVersion values as strings.
 */
package com.melrivex.quicksilver.misc.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.BaseModel;

import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * This class adds no setters, so values come in through the constructors or through the base
 * class.
 */
public class ModuleVersionModel extends BaseModel {
	private static final long serialVersionUID = 1L;

	public ModuleVersionModel() {
	}

	public ModuleVersionModel(Record r) {
		super(r);
	}

	public ModuleVersionModel(ResultSet rs) {
		super(rs);
	}

	public ModuleVersionModel(JSONObject json) {
		super(json);
	}

	public String getName() {
		return this.getString("FName");
	}

	public String getMajorVersion() {
		return this.getString("FMajorVersion");
	}

	public String getBuildVersion() {
		return this.getString("FBuildVersion");
	}

	public String getSqlVersion() {
		return this.getString("FSqlVersion");
	}

}
