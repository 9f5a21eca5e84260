/*
 * Holds one duplicate-check entry for an import: a unit, a field name, a group index and an index
 * within that group. Each constructor passes its source to BaseModel. The four-argument
 * constructor builds a new entry by calling the same setters the getters read back, so both sides
 * use the same keys.
 */
package com.melrivex.quicksilver.layout.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.BaseModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class ImportDuplicationModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	public ImportDuplicationModel() {
		super();
	}

	public ImportDuplicationModel(JSONObject json) {
		super(json);
	}

	public ImportDuplicationModel(Record record) {
		super(record);
	}

	public ImportDuplicationModel(ResultSet rs) {
		super(rs);
	}

	/**
	 * Starts from an empty model and then fills all four keys. For example, (unit, "FCode", 0, 1)
	 * stores FGroupIndex 0 and FIndex 1.
	 */
	public ImportDuplicationModel(UUID unitId, String fieldName, int groupIndex, int index) {
		super();
		setUnitId(unitId);
		setFieldName(fieldName);
		setGroupIndex(groupIndex);
		setIndex(index);
	}

	public UUID getUnitId() {
		return getUuid("FUnitId");
	}

	public void setUnitId(UUID unitId) {
		put("FUnitId", unitId);
	}

	public String getFieldName() {
		return getString("FFieldName");
	}

	public void setFieldName(String fieldName) {
		put("FFieldName", fieldName);
	}

	/**
	 * Entries that share a group index form one group. The value is stored as given, with no range
	 * or uniqueness check here.
	 */
	public int getGroupIndex() {
		return getInt("FGroupIndex");
	}

	public void setGroupIndex(int groupIndex) {
		put("FGroupIndex", groupIndex);
	}

	public int getIndex() {
		return getInt("FIndex");
	}

	public void setIndex(int index) {
		put("FIndex", index);
	}

}
