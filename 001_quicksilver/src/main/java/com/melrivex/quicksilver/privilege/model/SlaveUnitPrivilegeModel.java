/*
 * Typed view over a row that, for one unit, names the privilege type used for each of create,
 * read, update and delete. For read, update and delete it also names a user field.
 * getMasterPrivilegeTypeId and getUserFieldName take one of the PrivilegeTypeHome CRUD ids and
 * pick the matching column, so callers can look up by operation without branching themselves.
 */
package com.melrivex.quicksilver.privilege.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class SlaveUnitPrivilegeModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public SlaveUnitPrivilegeModel() {
	}

	public SlaveUnitPrivilegeModel(Record r) {
		super(r);
	}

	public SlaveUnitPrivilegeModel(ResultSet rs) {
		super(rs);
	}

	public SlaveUnitPrivilegeModel(JSONObject json) {
		super(json);
	}

	public UUID getUnitId() {
		return getUuid("FUnitId");
	}

	public void setUnitId(UUID unitId) {
		put("FUnitId", unitId);
	}

	public UUID getCreatePrivilegeTypeId() {
		return getUuid("FCreatePrivilegeTypeId");
	}

	public void setCreatePrivilegeTypeId(UUID createPrivilegeTypeId) {
		put("FCreatePrivilegeTypeId", createPrivilegeTypeId);
	}

	public UUID getReadPrivilegeTypeId() {
		return getUuid("FReadPrivilegeTypeId");
	}

	public void setReadPrivilegeTypeId(UUID readPrivilegeTypeId) {
		put("FReadPrivilegeTypeId", readPrivilegeTypeId);
	}

	public UUID getUpdatePrivilegeTypeId() {
		return getUuid("FUpdatePrivilegeTypeId");
	}

	public void setUpdatePrivilegeTypeId(UUID updatePrivilegeTypeId) {
		put("FUpdatePrivilegeTypeId", updatePrivilegeTypeId);
	}

	public UUID getDeletePrivilegeTypeId() {
		return getUuid("FDeletePrivilegeTypeId");
	}

	public void setDeletePrivilegeTypeId(UUID deletePrivilegeTypeId) {
		put("FDeletePrivilegeTypeId", deletePrivilegeTypeId);
	}

	public String getReadUserFieldName() {
		return getString("FReadUserFieldName");
	}

	/**
	 * These setter names drop the Name suffix their getters have, but they still write the
	 * FReadUserFieldName, FUpdateUserFieldName and FDeleteUserFieldName keys.
	 */
	public void setReadUserField(String readUserFieldName) {
		put("FReadUserFieldName", readUserFieldName);
	}

	public String getUpdateUserFieldName() {
		return getString("FUpdateUserFieldName");
	}

	public void setUpdateUserField(String updateUserFieldName) {
		put("FUpdateUserFieldName", updateUserFieldName);
	}

	public String getDeleteUserFieldName() {
		return getString("FDeleteUserFieldName");
	}

	public void setDeleteUserField(String deleteUserFieldName) {
		put("FDeleteUserFieldName", deleteUserFieldName);
	}

	/**
	 * Calls equals on the argument, so a null id throws NullPointerException, and an id outside
	 * the four CRUD constants returns null. For example, PrivilegeTypeHome.UPDATE returns the
	 * stored FUpdatePrivilegeTypeId.
	 */
	public UUID getMasterPrivilegeTypeId(UUID slavePrivilegeTypeId) {
		if (slavePrivilegeTypeId.equals(PrivilegeTypeHome.CREATE)) {
			return getCreatePrivilegeTypeId();
		} else if (slavePrivilegeTypeId.equals(PrivilegeTypeHome.READ)) {
			return getReadPrivilegeTypeId();
		} else if (slavePrivilegeTypeId.equals(PrivilegeTypeHome.UPDATE)) {
			return getUpdatePrivilegeTypeId();
		} else if (slavePrivilegeTypeId.equals(PrivilegeTypeHome.DELETE)) {
			return getDeletePrivilegeTypeId();
		} else {
			return null;
		}
	}

	/**
	 * There is no branch for CREATE, so CREATE returns null just as an unknown id does. A null
	 * argument throws, as in getMasterPrivilegeTypeId.
	 */
	public String getUserFieldName(UUID slavePrivilegeTypeId) {
		if (slavePrivilegeTypeId.equals(PrivilegeTypeHome.READ)) {
			return getReadUserFieldName();
		} else if (slavePrivilegeTypeId.equals(PrivilegeTypeHome.UPDATE)) {
			return getUpdateUserFieldName();
		} else if (slavePrivilegeTypeId.equals(PrivilegeTypeHome.DELETE)) {
			return getDeleteUserFieldName();
		} else {
			return null;
		}
	}
}
