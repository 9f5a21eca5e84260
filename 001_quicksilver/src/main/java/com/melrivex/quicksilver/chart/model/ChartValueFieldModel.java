/*
 * One value column read from FValueField and FValueTitle, with the same aggregate rule as
 * ChartModel: count(*) is kept as written, and any other field becomes ifnull(sum(field), 0).
 */
package com.melrivex.quicksilver.chart.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.BaseModel;

import java.sql.ResultSet;

import org.json.JSONObject;

public class ChartValueFieldModel extends BaseModel {
	private static final long serialVersionUID = 1L;

	public ChartValueFieldModel() {
	}

	public ChartValueFieldModel(Record r) {
		super(r);
	}

	public ChartValueFieldModel(ResultSet rs) {
		super(rs);
	}

	public ChartValueFieldModel(JSONObject json) {
		super(json);
	}

	public String getValueField() {
		return getString("FValueField");
	}

	public String getValueTitle() {
		return getString("FValueTitle");
	}

	public String getValueExpression() {
		return isCount() ? getValueField() : "ifnull(sum(" + getValueField() + "), 0)";
	}

	/**
	 * Exact text match only.
	 */
	public boolean isCount() {
		return "count(*)".equals(getValueField());
	}
}
