/*
 * Wraps the stored settings for one field on a query form. These are flags for whether its
 * recent-items control and tree control are shown, and a JSON text of recently used items.
 * hasRecentItems and getRecentItems both treat an empty or absent FRecentItems string as having no
 * items.
 */
package com.melrivex.quicksilver.query.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询条件表单字段模型
 *
 */
public class QueryFormDetailModel extends EntityModel {

	private static final long serialVersionUID = 1L;

	public QueryFormDetailModel() {

	}

	public QueryFormDetailModel(Record record) {
		super(record);
	}

	public QueryFormDetailModel(ResultSet rs) {
		super(rs);
	}

	public QueryFormDetailModel(JSONObject jsonObject) {
		super(jsonObject);
	}

	public String getFieldName() {
		return getString("FFieldName");
	}

	public boolean isRecentVisible() {
		return getBoolean("FRecentVisible");
	}

	public boolean isTreeVisible() {
		return getBoolean("FTreeVisible");
	}

	public boolean hasRecentItems() {
		return !StringUtil.isEmpty(getString("FRecentItems"));
	}

	public JSONArray getRecentItems() {
		String json = getString("FRecentItems");
		// Returns null rather than an empty array when nothing is stored. The parsed value is cast
		// to JSONArray, so stored text that parses to anything else throws ClassCastException.
		return StringUtil.isEmpty(json) ? null : (JSONArray) JsonUtil.parse(json);
	}

}
