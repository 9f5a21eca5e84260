/*
 * Wraps one report solution row, built empty or from a Record, a JDBC ResultSet or a JSON object,
 * and reads the script file name and the initializer class name from their columns.
 */
package com.melrivex.quicksilver.report.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

public class ReportSolutionModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public ReportSolutionModel() {
	}
	
	public ReportSolutionModel(Record record) {
		super(record);
	}
	
	public ReportSolutionModel(ResultSet rs) {
		super(rs);
	}
	
	public ReportSolutionModel(JSONObject json) {
		super(json);
	}
	
	public String getScriptFile() {
		return getString("FScriptFile");
	}
	
	public String getInitializerClass() {
		return getString("FInitializerClass");
	}
}
