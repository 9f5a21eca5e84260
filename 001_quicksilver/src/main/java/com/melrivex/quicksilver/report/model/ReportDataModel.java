/*
 * Wraps one report data row, built empty or from a Record, a ResultSet or a JSON object. It
 * exposes the row's code, multiple flag, type and content columns as typed values through the
 * inherited getters.
 */
package com.melrivex.quicksilver.report.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

public class ReportDataModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public ReportDataModel() {
	}
	
	public ReportDataModel(Record record) {
		super(record);
	}
	
	public ReportDataModel(ResultSet rs) {
		super(rs);
	}
	
	public ReportDataModel(JSONObject json) {
		super(json);
	}
	
	public String getCode() {
		return getString("FCode");
	}
	
	public boolean isMultiple() {
		return getBoolean("FMultiple");
	}
	
	public String getType() {
		return getString("FType");
	}
	
	public String getContent() {
		return getString("FContent");
	}
	
}
