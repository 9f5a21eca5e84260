package com.melrivex.quicksilver.integration.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * Local API group model
 */
public class LocalApiGroupModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public LocalApiGroupModel() {
	}

	public LocalApiGroupModel(Record r) {
		super(r);
	}

	public LocalApiGroupModel(ResultSet rs) {
		super(rs);
	}

	public LocalApiGroupModel(JSONObject json) {
		super(json);
	}

	/**
	 * Get code
	 */
	public String getCode() {
		// Read from the FCode column, like the codes on the remote group and parameter models.
		return getString("FCode");
	}

	/**
	 * Get handler class name
	 */
	public String getHandlerClassName() {
		// LocalApiModel.getTarget puts this before bare method names; if it is empty, those
		// targets stay unqualified.
		return getString("FHandlerClassName");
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
		// Fallback for LocalApiModel.getRequestFormat when the API's own request-response config
		// is off.
		return getString("FRequestFormat");
	}

	/**
	 * Get request parser class name
	 */
	public String getRequestParserClassName() {
		return getString("FRequestParserClassName");
	}

	/**
	 * Get response format
	 */
	public String getResponseFormat() {
		// Fallback for LocalApiModel.getResponseFormat when the API's own request-response config
		// is off.
		return getString("FResponseFormat");
	}

	/**
	 * Is standard response
	 */
	public boolean isStandardResponse() {
		// Fallback for LocalApiModel.isStandardResponse under the same FEnableRrConfig rule.
		return getBoolean("FIsStandardResponse");
	}

	/**
	 * Get response generator class name
	 */
	public String getResponseGeneratorClassName() {
		return getString("FResponseGeneratorClassName");
	}
}
