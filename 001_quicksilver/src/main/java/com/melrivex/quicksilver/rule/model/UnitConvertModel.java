/*
 * Represents one unit conversion that links a source unit to a destination unit through the
 * FSrcUnitId and FDestUnitId columns. Its constructors pass a Record, ResultSet or JSON straight
 * to EntityModel.
 */
package com.melrivex.quicksilver.rule.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 模块转换对应值功能
 */
public class UnitConvertModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public UnitConvertModel() {
		super();
	}

	public UnitConvertModel(Record entity) {
		super(entity);
	}

	public UnitConvertModel(ResultSet rset) {
		super(rset);
	}

	public UnitConvertModel(JSONObject json) {
		super(json);
	}

	/**
	 * @return the srcUnitId
	 */
	public UUID getSrcUnitId() {
		return getUuid("FSrcUnitId");
	}

	/**
	 * @return the destUnitId
	 */
	public UUID getDestUnitId() {
		return getUuid("FDestUnitId");
	}
}
