/*
 * Implements keyword configuration actions and an autocomplete lookup. prepareFieldConfig copies
 * the service's field config JSON into a page result alongside the unitId. saveFieldConfig reads
 * the unit's search flags and field lists from the arguments, saves them through the keyword
 * service and, when asked, rebuilds the entity index. getAutoCompleteItems asks the keyword
 * service for items matching a unit code and text.
 */
package com.melrivex.quicksilver.query.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.BaseActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.query.FullTextHome;
import com.melrivex.quicksilver.query.KeywordHome;
import com.melrivex.quicksilver.query.action.KeywordAction;
import com.melrivex.quicksilver.query.solr.SolrUtil;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeywordActionImpl extends BaseActionImpl implements KeywordAction {

	@Override
	public PageResult prepareFieldConfig(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID unitId = JsonUtil.getUuid(args, "unitId");
		PageResult result = new PageResult();
		result.putClientValue("unitId", unitId);
		result.putAllClientValue(KeywordHome.getService().getFieldConfigJson(sc, unitId));
		return result;
	}

	@Override
	public DataResult saveFieldConfig(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID unitId = JsonUtil.getUuid(args, "unitId");
		String[] keywordFields = JsonUtil.getStringArray(args, "keywordFieldNames");
		String[] equalQueryFields = JsonUtil.getStringArray(args, "equalQueryFieldNames");
		boolean buildIndex = JsonUtil.getBoolean(args, "buildIndex");
		// A fresh UnitModel carries only the four search settings read below; the service receives
		// it together with the unit id and the two field name arrays.
		UnitModel unit = new UnitModel();
		unit.setFullTextSearch(JsonUtil.getBoolean(args, "isFullTextSearch"));
		unit.setSearchAttachment(JsonUtil.getBoolean(args, "searchAttachment"));
		unit.setSupportEqualQuery(JsonUtil.getBoolean(args, "supportEqualQuery"));
		unit.setExtraQueryResultLimit(JsonUtil.getInt(args, "extraQueryResultLimit"));
		KeywordHome.getService().saveFieldConfig(sc, unitId, unit, keywordFields, equalQueryFields);
		// The rebuild runs after the save and only when buildIndex is true; it is then followed by
		// an optimize of the entity core, as in deleteIndex.
		if (buildIndex) {
			FullTextHome.getService().buildEntityIndex(sc, unitId);
			SolrUtil.optimize(FullTextHome.CORE_ENTITY);
		}
		return null;
	}

	/**
	 * Not declared in KeywordAction; fieldId and forms default to null when missing, while
	 * unitCode and text are read without a default.
	 */
	public DataResult getAutoCompleteItems(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		String unitCode = JsonUtil.getString(args, "unitCode");
		String text = JsonUtil.getString(args, "text");
		UUID fieldId = JsonUtil.getUuid(args, "fieldId", null);
		JSONObject forms = JsonUtil.getJsonObject(args, "forms", null);
		JSONArray items = KeywordHome.getService().getAutoCompleteItemsJson(sc, unitCode, text, fieldId, forms);
		return new DataResult().put("items", items);
	}
}
