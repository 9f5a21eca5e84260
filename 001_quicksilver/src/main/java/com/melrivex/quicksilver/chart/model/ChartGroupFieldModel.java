/*
 * Read-only access to three string values, FGroupField, FGroupOption and FGroupTitle, held in the
 * base model. It can be built empty or from a record, result set or JSON object.
 */
package com.melrivex.quicksilver.chart.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.BaseModel;

import java.sql.ResultSet;

import org.json.JSONObject;

public class ChartGroupFieldModel extends BaseModel {
	private static final long serialVersionUID = 1L;

	public ChartGroupFieldModel() {
	}

	public ChartGroupFieldModel(Record r) {
		super(r);
	}

	public ChartGroupFieldModel(ResultSet rs) {
		super(rs);
	}

	public ChartGroupFieldModel(JSONObject json) {
		super(json);
	}

	public String getGroupField() {
		return getString("FGroupField");
	}

	public String getGroupOption() {
		return getString("FGroupOption");
	}

	public String getGroupTitle() {
		return getString("FGroupTitle");
	}
}
