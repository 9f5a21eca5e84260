/*
 * Holds one leaf condition: a field name, an operator, and an optional value with its display
 * text, plus ids linking it to its condition and its group. The Record constructor does not read
 * index, so parts loaded that way keep 0 until the caller sets it. That matters for
 * ConditionGroupModel.sortItems.
 */
package com.melrivex.quicksilver.query.model;

import com.melrivex.common.advanced.db.dataset.Record;

import java.io.Serializable;
import java.util.UUID;

/**
 * 查询条件部分模型
 *
 */
public class ConditionPartModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public UUID id;
	public UUID conditionId;
	public UUID groupId;
	public int index;
	public String fieldName;
	public String operator;
	public String value;
	public String text;

	public ConditionPartModel() {

	}

	public ConditionPartModel(Record rs) {
		id = rs.getUuid("FId");
		conditionId = rs.getUuid("FConditionId");
		groupId = rs.getUuid("FGroupId");
		fieldName = rs.getString("FFieldName");
		operator = rs.getString("FOperator");
		value = rs.getString("FValue");
		text = rs.getString("FText");
	}

	/**
	 * With this constructor, value and text stay null.
	 */
	public ConditionPartModel(String fieldName, String operator) {
		this.fieldName = fieldName;
		this.operator = operator;
	}

	public ConditionPartModel(String fieldName, String operator, String value, String text) {
		this.fieldName = fieldName;
		this.operator = operator;
		this.value = value;
		this.text = text;
	}

}
