/*
 * Reads token configuration from the inherited entity fields: a handler class name, a timeout in
 * seconds and an enabled flag.
 */
package com.melrivex.quicksilver.integration.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * Token config model
 */
public class TokenConfigModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public TokenConfigModel() {
	}

	public TokenConfigModel(Record r) {
		super(r);
	}

	public TokenConfigModel(ResultSet rs) {
		super(rs);
	}

	public TokenConfigModel(JSONObject json) {
		super(json);
	}

	/**
	 * Get handler class name
	 */
	public String getHandlerClassName() {
		return getString("FHandlerClassName");
	}

	/**
	 * Get timeout seconds
	 */
	public int getTimeoutSeconds() {
		// Read as an int number of seconds; no range check or default is applied here.
		return getInt("FTimeoutSeconds");
	}

	/**
	 * Is enabled
	 */
	public boolean isEnabled() {
		return getBoolean("FEnabled");
	}
}
