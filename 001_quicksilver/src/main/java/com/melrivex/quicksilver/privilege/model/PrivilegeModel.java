/*
 * Typed view over a privilege row: name, owning unit, module, privilege type and edit id, plus a
 * read-only use-existing flag and source privilege id. The four-argument constructor builds a new
 * row from nothing and stamps FEditId with PrivilegeHome.EDITID_ENTITY. The other constructors
 * hand their source to EntityModel unchanged.
 */
package com.melrivex.quicksilver.privilege.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.privilege.PrivilegeHome;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class PrivilegeModel extends EntityModel {
	private static final long serialVersionUID = -4254496106230171918L;

	public PrivilegeModel() {
	}

	public PrivilegeModel(Record r) {
		super(r);
	}

	public PrivilegeModel(ResultSet rs) {
		super(rs);
	}

	public PrivilegeModel(JSONObject json) {
		super(json);
	}

	/**
	 * Starts from an empty model, so FUseExisting and FSourcePrivilegeId are never set by this
	 * path. Their getters return whatever the inherited readers give for a missing key.
	 */
	public PrivilegeModel(String name, UUID unitId, UUID moduleId, UUID privilegeTypeId) {
		setName(name);
		setUnitId(unitId);
		setModuleId(moduleId);
		setPrivilegeTypeId(privilegeTypeId);
		setEditId(PrivilegeHome.EDITID_ENTITY);
	}

	public String getName() {
		return getString("FName");
	}

	public void setName(String name) {
		put("FName", name);
	}

	/**
	 * Overrides the inherited edit-id pair so that both methods use this row's FEditId key.
	 */
	@Override
	public UUID getEditId() {
		return getUuid("FEditId");
	}

	@Override
	public void setEditId(UUID privilegeId) {
		put("FEditId", privilegeId);
	}

	public UUID getUnitId() {
		return getUuid("FUnitId");
	}

	public void setUnitId(UUID unitId) {
		put("FUnitId", unitId);
	}

	public UUID getModuleId() {
		return getUuid("FModuleId");
	}

	public void setModuleId(UUID moduleId) {
		put("FModuleId", moduleId);
	}

	public UUID getPrivilegeTypeId() {
		return getUuid("FPrivilegeTypeId");
	}

	public void setPrivilegeTypeId(UUID privilegeTypeId) {
		put("FPrivilegeTypeId", privilegeTypeId);
	}

	/**
	 * Reads the FUseExisting column, as PrivilegeDao.getStructuredItems does; the method name keeps
	 * its own spelling.
	 */
	public boolean isUseExisiting() {
		return getBoolean("FUseExisting");
	}

	public UUID getSourcePrivilegeId() {
		return getUuid("FSourcePrivilegeId");
	}
}
