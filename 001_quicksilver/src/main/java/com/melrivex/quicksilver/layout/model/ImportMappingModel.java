/*
 * Maps one column title in an import source to a field name for a unit, with a lock flag. Each
 * constructor passes its source to BaseModel. The three-argument constructor fills the unit, title
 * and field through the same setters the getters read, and leaves FLocked unset.
 */
package com.melrivex.quicksilver.layout.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.BaseModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class ImportMappingModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	public ImportMappingModel() {
		super();
	}

	public ImportMappingModel(JSONObject json) {
		super(json);
	}

	public ImportMappingModel(Record record) {
		super(record);
	}

	public ImportMappingModel(ResultSet rs) {
		super(rs);
	}

	/**
	 * FLocked is not set here, so its value depends on how the inherited getBoolean treats a
	 * missing key.
	 */
	public ImportMappingModel(UUID unitId, String columnTitle, String fieldName) {
		super();
		setUnitId(unitId);
		setColumnTitle(columnTitle);
		setFieldName(fieldName);
	}

	public UUID getUnitId() {
		return getUuid("FUnitId");
	}

	public void setUnitId(UUID unitId) {
		put("FUnitId", unitId);
	}

	/**
	 * The title is kept as given, so any matching against source headers depends on its exact
	 * text.
	 */
	public String getColumnTitle() {
		return getString("FColumnTitle");
	}

	public void setColumnTitle(String columnTitle) {
		put("FColumnTitle", columnTitle);
	}

	public String getFieldName() {
		return getString("FFieldName");
	}

	public void setFieldName(String fieldName) {
		put("FFieldName", fieldName);
	}

	/**
	 * The lock flag is independent of the mapping's title and field; nothing here stops a locked
	 * mapping from being changed through its setters.
	 */
	public boolean isLocked() {
		return getBoolean("FLocked");
	}

	public void setLocked(boolean locked) {
		put("FLocked", locked);
	}

}
