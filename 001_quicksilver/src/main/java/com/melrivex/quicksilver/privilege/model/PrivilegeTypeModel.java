/*
 * Read-only typed view over a privilege type row: name, data-privilege flag, integer access bit
 * and a string of required bits. Each value is read from its F-prefixed key through the inherited
 * EntityModel getters.
 */
package com.melrivex.quicksilver.privilege.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

public class PrivilegeTypeModel extends EntityModel {
	private static final long serialVersionUID = -4254496106230171918L;

	public PrivilegeTypeModel() {
	}

	public PrivilegeTypeModel(Record r) {
		super(r);
	}

	public PrivilegeTypeModel(ResultSet rs) {
		super(rs);
	}

	public PrivilegeTypeModel(JSONObject json) {
		super(json);
	}

	public String getName() {
		return getString("FName");
	}

	public boolean isDataPrivilege() {
		return getBoolean("FIsDataPrivilege");
	}

	public int getAccessBit() {
		return getInt("FAccessBit");
	}

	/**
	 * Returned as the stored string; nothing here parses it.
	 */
	public String getRequiredBits() {
		return getString("FRequiredBits");
	}
}
