/*
 * Wraps one report row, built empty or from a Record, a ResultSet or a JSON object. It exposes the
 * name, catalog id, template file and auto-query flag, and tells whether the type column marks an
 * HTML report.
 */
package com.melrivex.quicksilver.report.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class ReportModel extends EntityModel {
	private static final long serialVersionUID = 1L;
	
	public ReportModel() {
	}
	
	public ReportModel(Record record) {
		super(record);
	}
	
	public ReportModel(ResultSet rs) {
		super(rs);
	}
	
	public ReportModel(JSONObject json) {
		super(json);
	}
	
	public String getName() {
		return getString("FName");
	}
	
	public UUID getReportCatalogId() {
		return getUuid("FReportCatalogId");
	}
	
	/**
	 * Matches only the exact string "Html", with case counting.
	 */
	public boolean isHtml() {
		return "Html".equals(getString("FType"));
	}
	
	public String getTemplateFile() {
		return getString("FTemplateFile");
	}
	
	public boolean isAutoQuery() {
		return getBoolean("FAutoQuery");
	}
	
}
