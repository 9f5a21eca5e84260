/*
 * Data access for languages beyond entity CRUD: looking up and changing the default language,
 * validating codes, finding the units and fields that carry translations, creating and dropping
 * i18n mapping tables, and refreshing translated text.
 */
package com.melrivex.quicksilver.i18n.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.i18n.model.LanguageModel;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * data manipulation operations for <code>Language</code> object
 * 
 */
/**
 * Language对象的数据库操作
 * 
 */
public interface LanguageDao extends EntityDao<LanguageModel> {
	String getDefaultCode();

	boolean isValidCode(String value);

	void setDefault(DaoContext dc, UUID languageId);

	Set<UUID> getI18nUnitIds();

	List<FieldModel> getSystemI18nFields();

	List<FieldModel> getI18nFields(UUID unitId);

	DataSet<?> getLocalFieldValues(DaoContext dc, UnitModel unit,
			String fieldName);

	LanguageModel getItem(DaoContext dc, String code);

	LanguageModel optItem(DaoContext dc, String code);

	void checkTablesAndViews(DaoContext dc);

	void checkTablesAndViews(DaoContext dc, UUID unitId);

	/**
	 * The isSystem flag chooses between the system and business mapping tables, the same split
	 * that the language actions use.
	 */
	void createI18nMappingTable(DaoContext dc, boolean isSystem,
			List<Map<String, String>> list);

	void dropI18nMappingTable(DaoContext dc, boolean isSystem);

	void refreshSystemI18nText(DaoContext dc);

	void refreshBusinessI18nText(DaoContext dc, UUID unitId);
}
