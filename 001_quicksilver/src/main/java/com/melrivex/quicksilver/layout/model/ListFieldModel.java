/*
 * Read mostly view of one list column: a field name, an alignment flag and a new-row flag, plus a
 * name setter. Each constructor passes its source to BaseModel.
 */
package com.melrivex.quicksilver.layout.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.BaseModel;

import java.sql.ResultSet;

import org.json.JSONObject;

public class ListFieldModel extends BaseModel {

	private static final long serialVersionUID = -1L;

	public ListFieldModel() {
		super();
	}

	public ListFieldModel(Record r) {
		super(r);
	}

	public ListFieldModel(ResultSet rs) {
		super(rs);
	}

	public ListFieldModel(JSONObject json) {
		super(json);
	}

	public String getFieldName() {
		return getString("FFieldName");
	}

	/**
	 * Writes FName, which no getter in this class reads. It is separate from FFieldName, which
	 * getFieldName returns.
	 */
	public void setName(String name) {
		put("FName", name);
	}

	public boolean isAlignRight() {
		return getBoolean("FAlignRight");
	}

	/**
	 * The key is FIsNewRow, not FNewRow.
	 */
	public boolean isNewRow() {
		return getBoolean("FIsNewRow");
	}

}
