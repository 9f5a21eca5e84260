/*
 * Holds a field group's values under keys such as FUnitId, FFormId and FCollapse, and adds a tree
 * level on top of TreeEntityModel. Each constructor passes its source to TreeEntityModel. Every
 * accessor reads or writes one key through the inherited typed getters and put, so the keys must
 * match the source's column names.
 */
package com.melrivex.quicksilver.layout.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.TreeEntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class FieldGroupModel extends TreeEntityModel {

	private static final long serialVersionUID = 744570095358567320L;

	public FieldGroupModel() {
		super();
	}

	public FieldGroupModel(Record r) {
		super(r);
	}

	public FieldGroupModel(ResultSet rs) {
		super(rs);
	}

	public FieldGroupModel(JSONObject json) {
		super(json);
	}

	public UUID getUnitId() {
		return getUuid("FUnitId");
	}

	public void setUnitId(UUID unitId) {
		put("FUnitId", unitId);
	}

	public String getName() {
		return getString("FName");
	}

	public void setName(String name) {
		put("FName", name);
	}

	public boolean isDefault() {
		return getBoolean("FDefault");
	}

	public void setDefault(boolean isDefault) {
		put("FDefault", isDefault);
	}

	/**
	 * Overrides the TreeEntityModel level by reading FTreeLevel as an int; this class has no
	 * setter for it, so the level comes only from the source.
	 */
	@Override
	public int getTreeLevel() {
		return getInt("FTreeLevel");
	}

	/**
	 * Links the group to its form by id; together with FUnitId this places the group under both a
	 * unit and a form.
	 */
	public void setFormId(UUID id) {
		put("FFormId", id);
	}

	public UUID getFormId() {
		return getUuid("FFormId");
	}

	/**
	 * FCollapse is a boolean flag that setCollapse writes and isCollapse reads back from the same
	 * key.
	 */
	public boolean isCollapse() {
		return getBoolean("FCollapse");
	}

	public void setCollapse(boolean collapse) {
		put("FCollapse", collapse);
	}

}
