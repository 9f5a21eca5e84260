/*
 * Holds a form's values, such as name, unit, group mode, editable condition, default flag, index
 * and platform, under F-prefixed keys. Each constructor passes its source to EntityModel.
 * Accessors read or write single keys through the inherited getters and put, and hasGroup derives
 * a flag from the stored group mode.
 */
package com.melrivex.quicksilver.layout.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class FormModel extends EntityModel {

	private static final long serialVersionUID = 1L;

	public FormModel() {
		super();
	}

	public FormModel(Record r) {
		super(r);
	}

	public FormModel(ResultSet rs) {
		super(rs);
	}

	public FormModel(JSONObject json) {
		super(json);
	}

	public void setName(String name) {
		put("FName", name);
	}

	public UUID getUnitId() {
		return getUuid("FUnitId");
	}

	public void setUnitId(UUID unitId) {
		put("FUnitId", unitId);
	}

	/**
	 * True only for the exact, case-sensitive modes "Single" or "Double". A null mode, "single" or
	 * "None" gives false, and the literal is the receiver of equals so a null mode cannot throw
	 * here.
	 */
	public boolean hasGroup() {
		String mode = getGroupMode();
		return "Single".equals(mode) || "Double".equals(mode);
	}

	public String getGroupMode() {
		return getString("FGroupMode");
	}

	public void setGroupMode(String groupMode) {
		put("FGroupMode", groupMode);
	}

	/**
	 * Returned as the raw stored string; nothing in this class parses or evaluates the condition.
	 */
	public String getEditableCondition() {
		return getString("FEditableCondition");
	}

	public boolean isDefault() {
		return getBoolean("FDefault");
	}

	public void setDefault(boolean isDefault) {
		put("FDefault", isDefault);
	}

	/**
	 * Write-only in this class: there is no getter for FIndex here.
	 */
	public void setIndex(int index) {
		put("FIndex", index);
	}

	public String getName() {
		return getString("FName");
	}

	public String getPlatform() {
		return getString("FPlatform");
	}

}
