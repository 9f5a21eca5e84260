/*
 * Chart catalog record, a tree entity that reads its name and builtin flag from FName and
 * FBuiltin. It can be built empty or from a record, result set or JSON object.
 */
package com.melrivex.quicksilver.chart.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.TreeEntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

public class ChartCatalogModel extends TreeEntityModel {
	private static final long serialVersionUID = 1L;

	public ChartCatalogModel() {
		super();
	}

	public ChartCatalogModel(Record r) {
		super(r);
	}

	public ChartCatalogModel(ResultSet rs) {
		super(rs);
	}

	public ChartCatalogModel(JSONObject json) {
		super(json);
	}

	public String getName() {
		return getString("FName");
	}

	public boolean isBuiltin() {
		return getBoolean("FBuiltin");
	}
}
