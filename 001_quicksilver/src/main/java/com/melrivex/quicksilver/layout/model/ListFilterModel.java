/*
 * Read-only view of a list filter's code, unit id and SQL text, stored under F-prefixed keys. Each
 * constructor passes its source to EntityModel.
 */
package com.melrivex.quicksilver.layout.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class ListFilterModel extends EntityModel {

	private static final long serialVersionUID = 1L;

	public ListFilterModel() {
		super();
	}

	public ListFilterModel(Record r) {
		super(r);
	}

	public ListFilterModel(ResultSet rs) {
		super(rs);
	}

	public ListFilterModel(JSONObject json) {
		super(json);
	}

	public String getCode() {
		return getString("FCode");
	}

	public UUID getUnitId() {
		return getUuid("FUnitId");
	}

	/**
	 * Returned as the raw stored text; nothing here checks or changes the SQL.
	 */
	public String getSql() {
		return getString("FSql");
	}

}
