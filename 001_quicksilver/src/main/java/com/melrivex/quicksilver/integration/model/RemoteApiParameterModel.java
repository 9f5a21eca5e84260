/*
 * Reads a remote API parameter as a code and value pair, both strings, taken from the FCode and
 * FValue fields of the inherited entity model.
 */
package com.melrivex.quicksilver.integration.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * Remote API parameter model
 */
public class RemoteApiParameterModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public RemoteApiParameterModel() {
	}

	public RemoteApiParameterModel(Record r) {
		super(r);
	}

	public RemoteApiParameterModel(ResultSet rs) {
		super(rs);
	}

	public RemoteApiParameterModel(JSONObject json) {
		super(json);
	}

	/**
	 * Get code
	 */
	public String getCode() {
		return getString("FCode");
	}

	/**
	 * Get value
	 */
	public String getValue() {
		// Returned as a string whatever the stored type; no parsing or substitution happens here.
		return getString("FValue");
	}
}
