/*
 * Holds one duplicate-check rule of a unit: the unit id, three check-on flags and whether
 * duplicates are allowed. Each value is read by column name from the inherited EntityModel data.
 */
package com.melrivex.quicksilver.rule.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 数据查重功能
 */
public class DuplicationModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public DuplicationModel() {
		super();
	}

	public DuplicationModel(Record entity) {
		super(entity);
	}

	public DuplicationModel(ResultSet rset) {
		super(rset);
	}

	public DuplicationModel(JSONObject json) {
		super(json);
	}

	/**
	 * @return the unitId
	 */
	public UUID getUnitId() {
		return getUuid("FUnitId");
	}

	/**
	 * @return the checkOnInput
	 */
	public boolean isCheckOnInput() {
		return getBoolean("FCheckOnInput");
	}

	/**
	 * @return the checkOnBlur
	 */
	public boolean isCheckOnBlur() {
		return getBoolean("FCheckOnBlur");
	}

	/**
	 * @return the checkOnSave
	 */
	public boolean isCheckOnSave() {
		return getBoolean("FCheckOnSave");
	}

	/**
	 * @return the allowDuplication
	 */
	public boolean isAllowDuplication() {
		// DuplicationServiceImpl only warns about rules where this is true, and only when
		// checkOnSave is also true; rules where it is false make checkDuplication throw.
		return getBoolean("FAllowDuplication");
	}
}
