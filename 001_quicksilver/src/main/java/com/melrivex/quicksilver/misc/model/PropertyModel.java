/*
 * Name/value property held in a BaseModel record. It is built from a Record, ResultSet or JSON
 * object, or directly from a name and a value, and it exposes FFieldId, FName and FValue.
 */
package com.melrivex.quicksilver.misc.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.BaseModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class PropertyModel extends BaseModel {
	private static final long serialVersionUID = -7320966412519820483L;

	public PropertyModel() {
	}

	public PropertyModel(Record r) {
		super(r);
	}

	public PropertyModel(ResultSet rs) {
		super(rs);
	}

	public PropertyModel(JSONObject json) {
		super(json);
	}

	/**
	 * This constructor sets only FName and FValue, so getFieldId reads a key that it never stores.
	 */
	public PropertyModel(String name, String value) {
		this.put("FName", name);
		this.put("FValue", value);
	}

	public UUID getFieldId() {
		return this.getUuid("FFieldId");
	}

	public String getName() {
		return this.getString("FName");
	}

	public String getValue() {
		return this.getString("FValue");
	}

}
