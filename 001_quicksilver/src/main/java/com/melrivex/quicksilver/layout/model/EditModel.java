/*
 * Holds one entity's values under keys such as FUnitId and FName, with typed getters and setters
 * over them. Each constructor hands its source (nothing, a Record, a ResultSet row or a
 * JSONObject) to EntityModel. Every accessor reads or writes through the inherited getUuid,
 * getString, getBoolean, getInt and put, so the keys used here must match the source's column
 * names.
 */
package com.melrivex.quicksilver.layout.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class EditModel extends EntityModel {

	private static final long serialVersionUID = -2608094876657052705L;

	public EditModel() {
		super();
	}

	public EditModel(Record r) {
		super(r);
	}
	
	public EditModel(ResultSet rs) {
		super(rs);
	}

	public EditModel(JSONObject json) {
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

	public boolean isVisible() {
		return getBoolean("FVisible");
	}

	public void setVisible(boolean visible) {
		put("FVisible", visible);
	}

	/**
	 * FIndex is a plain int with no range check here, so any ordering rule among sibling entries
	 * is left to callers.
	 */
	public int getIndex() {
		return getInt("FIndex");
	}

	public void setIndex(int index) {
		put("FIndex", index);
	}

	/**
	 * No setter writes FCustomizeFields in this class, so the value comes only from the source
	 * given to a constructor.
	 */
	public boolean isCustomizeFields() {
		return getBoolean("FCustomizeFields");
	}
}
