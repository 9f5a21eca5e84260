/*
 * Chart parameter definition stored as column-named values in the base entity model, with getters
 * and setters that each handle one key. It links to its chart through FChartId and derives the
 * tree field name by dropping any parenthesized suffix.
 */
package com.melrivex.quicksilver.chart.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class ChartParameterModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public ChartParameterModel() {
		super();
	}

	public ChartParameterModel(Record r) {
		super(r);
	}

	public ChartParameterModel(ResultSet rs) {
		super(rs);
	}

	public ChartParameterModel(JSONObject json) {
		super(json);
	}

	public UUID getChartId() {
		return getUuid("FChartId");
	}

	public void setChartId(UUID chartId) {
		put("FChartId", chartId);
	}

	/**
	 * ChartParameterDaoImpl.hasTreeConfliction checks this flag across a chart's parameters.
	 */
	public boolean isShowInTree() {
		return getBoolean("FShowInTree");
	}

	public String getCode() {
		return getString("FCode");
	}

	public void setCode(String code) {
		put("FCode", code);
	}

	public String getName() {
		return getString("FName");
	}

	public void setName(String name) {
		put("FName", name);
	}

	public boolean isRequired() {
		return getBoolean("FRequired");
	}

	public void setRequired(boolean required) {
		put("FRequired", required);
	}

	public boolean isVisible() {
		return getBoolean("FVisible");
	}

	public void setVisible(boolean visible) {
		put("FVisible", visible);
	}

	public String getDefaultValue() {
		return getString("FDefaultValue");
	}

	public void setDefaultValue(String defaultValue) {
		put("FDefaultValue", defaultValue);
	}

	public UUID getEntityUnitId() {
		return getUuid("FEntityUnitId");
	}

	/**
	 * Cuts the text at the first opening parenthesis when that parenthesis is past the start, so
	 * FDept(Name) gives FDept. A value that starts with ( or has none comes back whole. FTreeField
	 * must be set, since indexOf is called on it.
	 */
	public String getTreeFieldName() {
		String fieldName = getString("FTreeField");
		int index = fieldName.indexOf("(");
		if (index > 0)
			fieldName = fieldName.substring(0, index);
		return fieldName;
	}

	public boolean isCheckPrivilege() {
		return getBoolean("FCheckPrivilege");
	}

	public UUID getPrivilegeId() {
		return getUuid("FPrivilegeId");
	}

	public String getType() {
		return getString("FType");
	}

	public void setType(String type) {
		put("FType", type);
	}

	/**
	 * Sort key for the DAO's parameter lists.
	 */
	public int getIndex() {
		return getInt("FIndex");
	}

	public void setIndex(int index) {
		put("FIndex", index);
	}

	public String getParentCode() {
		return getString("FParentCode");
	}
}
