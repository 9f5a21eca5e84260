/*
 * Wraps one report script row, built empty or from a Record, a JDBC ResultSet or a JSON object,
 * and exposes only the script path held in FPath.
 */
package com.melrivex.quicksilver.report.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

public class ReportScriptModel extends EntityModel {
	private static final long serialVersionUID = 1L;
	
	public ReportScriptModel() {
	}
	
	public ReportScriptModel(Record record) {
		super(record);
	}
	
	public ReportScriptModel(ResultSet rs) {
		super(rs);
	}
	
	public ReportScriptModel(JSONObject json) {
		super(json);
	}
	
	public String getPath() {
		return getString("FPath");
	}
}
