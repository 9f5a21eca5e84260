package com.melrivex.quicksilver.i18n.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * Text resource model.
 * Columns: ID, FCode, FValue
 *
 */
public class TextResourceModel extends EntityModel {
	private static final long serialVersionUID = -7753714527442755214L;

	/**
	 * Constructor.
	 */
	public TextResourceModel() {
	}
	
	/**
	 * Constructor.
	 * @param resultSet the result set
	 */
	public TextResourceModel(ResultSet resultSet) {
		super(resultSet);
	}

	/**
	 * Constructor.
	 * @param record the record
	 */
	public TextResourceModel(Record record) {
		super(record);
	}
	
	/**
	 * Constructor.
	 * @param json the JSON object
	 */
	public TextResourceModel(JSONObject json) {
		super(json);
	}
	
	// Getters

	/**
	 * Get the text resource code.
	 * @return the text resource code
	 */
	public String getCode() {
		// Codes starting with "T." are the ones getFullScript sends to the browser, with those two
		// characters stripped, so "T.Save" is sent as "Save".
		return getString("FCode");
	}
	
	/**
	 * Get the text resource value.
	 * @return the text resource value
	 */
	public String getValue() {
		return getString("FValue");
	}

}
