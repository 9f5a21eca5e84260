/*
 * Represents one field mapping of a unit conversion: a source field name paired with a destination
 * field name, read from the FSrcFieldName and FDestFieldName columns. Each constructor passes its
 * Record, ResultSet or JSON straight to EntityModel.
 */
package com.melrivex.quicksilver.rule.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * 模块转换对应值功能的字段映射
 */
public class UnitConvertMappingModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public UnitConvertMappingModel() {
		super();
	}

	public UnitConvertMappingModel(Record entity) {
		super(entity);
	}

	public UnitConvertMappingModel(ResultSet rset) {
		super(rset);
	}

	public UnitConvertMappingModel(JSONObject json) {
		super(json);
	}

	/**
	 * @return the srcFieldName
	 */
	public String getSrcFieldName() {
		return getString("FSrcFieldName");
	}

	/**
	 * @return the destFieldName
	 */
	public String getDestFieldName() {
		return getString("FDestFieldName");
	}
}
