/*
 * Wraps one report parameter row, built empty or from a Record, a ResultSet or a JSON object. It
 * reads the code, name, required flag, default value, owning report id, tree display settings and
 * parent code, and trims the tree field name.
 */
package com.melrivex.quicksilver.report.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class ReportParameterModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public ReportParameterModel() {
	}
	
	public ReportParameterModel(Record record) {
		super(record);
	}
	
	public ReportParameterModel(ResultSet rs) {
		super(rs);
	}
	
	public ReportParameterModel(JSONObject json) {
		super(json);
	}
	
	public String getCode() {
		return getString("FCode");
	}
	
	public String getName() {
		return getString("FName");
	}
	
	public boolean isRequired() {
		return getBoolean("FRequired");
	}
	
	public String getDefaultValue() {
		return getString("FDefaultValue");
	}
	
	public UUID getReportId() {
		return getUuid("FReportId");
	}
	
	public boolean isShowInTree() {
		return getBoolean("FShowInTree");
	}
	
	public UUID getEntityUnitId() {
		return getUuid("FEntityUnitId");
	}
	
	/**
	 * Keeps only the text before the first "(" when that bracket sits past position 0, so
	 * "Dept(Name)" gives "Dept", while "(x)" and "Dept" come back whole.
	 */
	public String getTreeFieldName() {
		String fieldName = getString("FTreeField");
		int index = fieldName.indexOf("(");
		if(index > 0) {
			fieldName = fieldName.substring(0, index);
		}
		return fieldName;
	}
	
	public String getParentCode() {
		return getString("FParentCode");
	}
}
