package com.melrivex.quicksilver.parameter.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.TreeEntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * The model class for parameter group list table
 */
public class ParameterGroupModel extends TreeEntityModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public ParameterGroupModel() {
	}

	/**
	 * Constructor
	 * 
	 * @param record
	 *            {@linkplain Record}
	 */
	public ParameterGroupModel(Record record) {
		super(record);
	}

	/**
	 * Constructor
	 * 
	 * @param resultSet
	 *            {@linkplain ResultSet}
	 */
	public ParameterGroupModel(ResultSet resultSet) {
		super(resultSet);
	}

	/**
	 * Constructor
	 * 
	 * @param jsonObject
	 *            {@linkplain JSONObject}
	 */
	public ParameterGroupModel(JSONObject jsonObject) {
		super(jsonObject);
	}

	/**
	 * Get name
	 */
	public String getName() {
		// Groups form a tree. The parameter services read only levels 1 and 2, so this name
		// appears as a first or second level title.
		return getString("FName");
	}
}
