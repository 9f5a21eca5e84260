package com.melrivex.quicksilver.i18n.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * Language model.
 * Columns: ID, FIndex, FCode, FName, FEnglishName, FFontFamily, FDefault
 *
 */
public class LanguageModel extends EntityModel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor.
	 */
	public LanguageModel() {
	}
	
	/**
	 * Constructor.
	 * @param record the record
	 */
	public LanguageModel(Record record) {
		super(record);
	}
	
	/**
	 * Constructor.
	 * @param resultSet the result set
	 */
	public LanguageModel(ResultSet resultSet) {
		super(resultSet);
	}
	
	/**
	 * Constructor.
	 * @param json the JSON object
	 */
	public LanguageModel(JSONObject json) {
		super(json);
	}
	
	// Getters

	/**
	 * Get the code.
	 * @return the code
	 */
	public String getCode() {
		// Kept unique across languages by LanguageServiceImpl.validate. Changing it on an existing
		// language rebuilds the language tables and reloads the system i18n resource.
		return getString("FCode");
	}
	
	/**
	 * Get the name.
	 * @return the name
	 */
	public String getName() {
		return getString("FName");
	}
	
	/**
	 * Get the English name.
	 * @return the English name
	 */
	public String getEnglishName() {
		return getString("FEnglishName");
	}
	
	/**
	 * Get the font family.
	 * @return the font family
	 */
	public String getFontFamily() {
		return getString("FFontFamily");
	}
	
	/**
	 * Check if default.
	 * @return true if default
	 */
	public boolean isDefault() {
		// The default language cannot be deleted. Its code is the base language passed to every
		// I18nExcel when loading or exporting resources.
		return getBoolean("FDefault");
	}
	
}
