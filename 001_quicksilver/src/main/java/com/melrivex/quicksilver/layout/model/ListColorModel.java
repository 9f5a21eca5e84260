/*
 * Holds a colour rule for a list: a name, a unit, a colour string, a condition id and an
 * expression, all stored under F-prefixed keys. Each constructor passes its source to EntityModel.
 * A resolved ConditionModel can also be attached in a plain Java field that sits outside the
 * key-value store.
 */
package com.melrivex.quicksilver.layout.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.query.model.ConditionModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class ListColorModel extends EntityModel {

	private static final long serialVersionUID = -1L;

	public ListColorModel() {
		super();
	}

	public ListColorModel(Record r) {
		super(r);
	}

	public ListColorModel(ResultSet rs) {
		super(rs);
	}

	public ListColorModel(JSONObject json) {
		super(json);
	}

	public String getName() {
		return getString("FName");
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

	public String getColor() {
		return getString("FColor");
	}

	public void setColor(String color) {
		put("FColor", color);
	}

	/**
	 * Only the id is stored in the record; setting it does not load or change the attached
	 * condition object, and setCondition does not change this id.
	 */
	public UUID getConditionId() {
		return getUuid("FConditionId");
	}

	public void setConditionId(UUID conditionId) {
		put("FConditionId", conditionId);
	}

	/**
	 * Not filled by any constructor, so it starts as null and holds a value only after
	 * setCondition is called. Because it is a plain field, it is not read or written through put
	 * or the typed getters.
	 */
	private ConditionModel condition = null;

	public ConditionModel getCondition() {
		return condition;
	}

	public void setCondition(ConditionModel condition) {
		this.condition = condition;
	}

	/**
	 * Returned as the raw stored string; nothing in this class evaluates it or relates it to the
	 * condition.
	 */
	public String getExpression() {
		return getString("FExpression");
	}

	public void setExpression(String expression) {
		put("FExpression", expression);
	}

}
