/*
 * Read-write typed view over a user access field row: name, type string, relation id, field name
 * and integer index. Each getter and setter pair shares one F-prefixed key in the inherited
 * EntityModel storage, so a value stored by setIndex, for instance, comes back from getIndex.
 */
package com.melrivex.quicksilver.privilege.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class UserAccessFieldModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public UserAccessFieldModel() {
	}

	public UserAccessFieldModel(Record r) {
		super(r);
	}

	public UserAccessFieldModel(ResultSet rs) {
		super(rs);
	}

	public UserAccessFieldModel(JSONObject json) {
		super(json);
	}

	public String getName() {
		return getString("FName");
	}

	public void setName(String name) {
		put("FName", name);
	}

	/**
	 * FType is kept as a plain string, and nothing here checks it against a set of allowed values.
	 */
	public String getType() {
		return getString("FType");
	}

	public void setType(String type) {
		put("FType", type);
	}

	public UUID getRelationId() {
		return getUuid("FRelationId");
	}

	public void setRelationId(UUID relationId) {
		put("FRelationId", relationId);
	}

	public String getFieldName() {
		return getString("FFieldName");
	}

	public void setFieldName(String fieldName) {
		put("FFieldName", fieldName);
	}

	public int getIndex() {
		return getInt("FIndex");
	}

	public void setIndex(int index) {
		put("FIndex", index);
	}
}
