/*
 * Reads a remote API group's code, base path, enabled flag, request format, standard-request flag
 * and response format from the inherited entity fields. RemoteApiModel uses these format settings
 * whenever its own request-response config is disabled.
 */
package com.melrivex.quicksilver.integration.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * Remote API group model
 */
public class RemoteApiGroupModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public RemoteApiGroupModel() {
	}

	public RemoteApiGroupModel(Record r) {
		super(r);
	}

	public RemoteApiGroupModel(ResultSet rs) {
		super(rs);
	}

	public RemoteApiGroupModel(JSONObject json) {
		super(json);
	}

	/**
	 * Get code
	 */
	public String getCode() {
		return getString("FCode");
	}

	/**
	 * Get base path
	 */
	public String getBasePath() {
		// Returned as stored; no joining with an API path is done here.
		return getString("FBasePath");
	}

	/**
	 * Is enabled
	 */
	public boolean isEnabled() {
		return getBoolean("FEnabled");
	}

	/**
	 * Get request format
	 */
	public String getRequestFormat() {
		return getString("FRequestFormat");
	}

	/**
	 * Is standard request?
	 */
	public boolean isStandardRequest() {
		return getBoolean("FIsStandardRequest");
	}

	/**
	 * Get response format
	 */
	public String getResponseFormat() {
		return getString("FResponseFormat");
	}
}
