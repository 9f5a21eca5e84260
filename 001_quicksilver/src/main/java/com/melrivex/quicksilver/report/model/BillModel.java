/*
 * Wraps one bill row and gives typed reads of its columns through the inherited getters. It can be
 * built empty or filled from a Record, a JDBC ResultSet or a JSON object.
 */
package com.melrivex.quicksilver.report.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class BillModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public BillModel() {
	}

	public BillModel(Record record) {
		super(record);
	}
	
	public BillModel(ResultSet rs) {
		super(rs);
	}
	
	public BillModel(JSONObject json) {
		super(json);
	}

	public String getName() {
		return getString("FName");
	}
	
	public UUID getUnitId() {
		return getUuid("FUnitId");
	}
	
	public boolean isVisible() {
		return getBoolean("FVisible");
	}
	
	/**
	 * True only for the exact, case-sensitive string "Html", so "html" or any other value, null
	 * included, gives false.
	 */
	public boolean isHtml() {
		return "Html".equals(getString("FType"));
	}
	
	public String getTemplateFile() {
		return getString("FTemplateFile");
	}
	
}
