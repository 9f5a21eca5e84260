package com.melrivex.quicksilver.parameter.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The model class for parameter definition list table
 */
public class ParameterDefinitionModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public ParameterDefinitionModel() {
	}

	/**
	 * Constructor
	 * 
	 * @param record
	 *            {@linkplain Record}
	 */
	public ParameterDefinitionModel(Record record) {
		super(record);
	}

	/**
	 * Constructor
	 * 
	 * @param resultSet
	 *            {@linkplain ResultSet}
	 */
	public ParameterDefinitionModel(ResultSet resultSet) {
		super(resultSet);
	}

	/**
	 * Constructor
	 * 
	 * @param jsonObject
	 *            {@linkplain JSONObject}
	 */
	public ParameterDefinitionModel(JSONObject jsonObject) {
		super(jsonObject);
	}

	/**
	 * Get parameter name
	 */
	public String getName() {
		return getString("FName");
	}

	/**
	 * Get parameter code
	 */
	public String getCode() {
		return getString("FCode");
	}

	/**
	 * Get parameter type
	 */
	public String getType() {
		return getString("FType");
	}

	/**
	 * Get parameter group ID
	 */
	public UUID getParameterGroupId() {
		// May be null. The services treat a definition without a group as top level: level 1 in
		// the sorter, and no group labels in the edit form.
		return getUuid("FParameterGroupId");
	}

	/**
	 * Get row span
	 */
	public int getRowSpan() {
		// The edit form emits rowSpan and colSpan only when they differ from 1, so 1 is the layout
		// default.
		return getInt("FRowSpan");
	}

	/**
	 * Get column span
	 */
	public int getColSpan() {
		return getInt("FColSpan");
	}

	/**
	 * Whether it is required
	 */
	public boolean isRequired() {
		return getBoolean("FRequired");
	}
}
