/*
 * Record wrapper for a page field row, reading the field group id and field name columns;
 * constructors copy from an existing Record, a ResultSet or a JSON object.
 */
package com.melrivex.quicksilver.page.model;

import com.melrivex.common.advanced.db.dataset.Record;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class PageFieldModel extends Record {

	private static final long serialVersionUID = 1L;

	public PageFieldModel() {
	}

	public PageFieldModel(Record r) {
		super(r);
	}

	public PageFieldModel(ResultSet rs) {
		super(rs);
	}

	public PageFieldModel(JSONObject json) {
		super(json);
	}

	public UUID getFieldGroupId() {
		return this.getUuid("FFieldGroupId");
	}

	public String getFieldName() {
		return this.getString("FFieldName");
	}

}
