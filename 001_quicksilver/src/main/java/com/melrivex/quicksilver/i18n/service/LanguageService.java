package com.melrivex.quicksilver.i18n.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.model.LanguageModel;

import java.io.File;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Language service interface.
 * This interface defines language related business functions.
 *
 */
public interface LanguageService extends EntityService<LanguageModel> {
	
	/**
	 * Initialize the I18n module.
	 * @param sc the service context
	 */
	public void initialize(ServiceContext sc);
	
	/**
	 * Get combo box items JSON array format.
	 * @param sc the service context
	 * @return items JSON array format
	 */
	public JSONArray getComboBoxItemsJson(ServiceContext sc);
	
	/**
	 * Set a language as the default language.
	 * @param sc the service context
	 * @param languageId the language ID
	 */
	public void setDefault(ServiceContext sc, UUID languageId);
	
	/**
	 * Load system related I18n resource from Excel files to database.
	 * @param sc the service context
	 * @param forced true to load the excel files no matter whether the files are changed or not
	 */
	public void loadSystemI18nResource(ServiceContext sc, boolean forced);
	
	/**
	 * Load business related I18n resource from Excel files to database.
	 * @param sc the service context
	 * @param forced true to load the excel files no matter whether the files are changed or not
	 */
	public void loadBusinessI18nResource(ServiceContext sc, boolean forced);
	
	/**
	 * Get Excel bytes of system related I18n resource.
	 * @param sc the service context
	 * @return the Excel bytes
	 */
	public byte[] getSystemI18nExcelBytes(ServiceContext sc);
	
	/**
	 * Get zipped Excel file of business related I18n resource.
	 * @param sc the service context
	 * @return the zipped Excel file
	 */
	public File getBusinessI18nZipFile(ServiceContext sc);
	
	/**
	 * Get auto generated font CSS for the specified language.
	 * @param sc the service context
	 * @param language the language
	 * @return the CSS
	 */
	public ScriptResult getFontCss(ServiceContext sc, String language);
	
}
