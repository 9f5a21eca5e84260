/*
 * Typed view over an EntityModel row that links a user to an entity within a unit and carries an
 * integer access right. Each accessor reads or writes one F-prefixed key through the inherited
 * getUuid, getString, getInt or put. The constructors pass their Record, ResultSet or JSONObject
 * straight to the superclass.
 */
package com.melrivex.quicksilver.privilege.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class DataPrivilegeModel extends EntityModel {
	private static final long serialVersionUID = -4254496106230171918L;

	public DataPrivilegeModel() {
	}

	public DataPrivilegeModel(Record r) {
		super(r);
	}

	public DataPrivilegeModel(ResultSet rs) {
		super(rs);
	}

	public DataPrivilegeModel(JSONObject json) {
		super(json);
	}

	public UUID getUnitId() {
		return getUuid("FUnitId");
	}

	public UUID getEntityId() {
		return getUuid("FEntityId");
	}

	public UUID getUserId() {
		return getUuid("FUserId");
	}

	public void setUserId(UUID userId) {
		put("FUserId", userId);
	}

	public String getUserName() {
		return getString("FUserName");
	}

	/**
	 * Only the user id and the access right have setters here. The unit id, entity id and user
	 * name can only be read.
	 */
	public int getAccessRight() {
		return getInt("FAccessRight");
	}

	public void setAccessRight(int accessRight) {
		put("FAccessRight", accessRight);
	}
}
