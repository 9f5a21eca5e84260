package com.melrivex.quicksilver.query.service;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.quicksilver.base.service.BaseService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关键字查询
 *
 */
public interface KeywordService extends BaseService {

	ParamSql getSqlWhere(ServiceContext sc, UUID unitId, String keyword, boolean isEqualQuery);

	String getKeywordFieldsSql(ServiceContext serviceContext, UUID unitId);

	JSONObject getFieldConfigJson(ServiceContext serviceContext, UUID unitId);

	/**
	 * keywordFields and equalQueryFields are separate field name lists, each saved in its own
	 * order, so the two arrays may differ in length.
	 */
	void saveFieldConfig(ServiceContext sc, UUID unitId, UnitModel unit, String[] keywordFields, String[] equalQueryFields);

	JSONArray getAutoCompleteItemsJson(ServiceContext sc, String unitCode, String text, UUID fieldId, JSONObject forms);

}
