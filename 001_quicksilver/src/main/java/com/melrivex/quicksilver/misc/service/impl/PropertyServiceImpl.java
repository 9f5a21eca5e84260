/*
 * Builds list JSON for name/value properties. The title JSON describes two InputBox columns, FName
 * and FValue, keyed by FId. The data JSON emits one row per PropertyModel using those same keys,
 * so rows line up with the columns. The title object is built once and reused.
 */
package com.melrivex.quicksilver.misc.service.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.BaseServiceImpl;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.misc.model.PropertyModel;
import com.melrivex.quicksilver.misc.service.PropertyService;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyServiceImpl extends BaseServiceImpl implements PropertyService {
	/**
	 * Cached title JSON for this instance. It is built on the first request, and the same object
	 * is returned afterwards, so a caller that changes it changes it for every later caller.
	 */
	private JSONObject titleJson = null;

	@Override
	public JSONObject getPropertyListTitleJson(ServiceContext sc) {
		// Titles from TextResourceHome are looked up only on this first call, and later calls
		// reuse them.
		if (titleJson == null) {
			JSONArray fields = new JSONArray();

			JSONObject field = new JSONObject();
			JsonUtil.put(field, "name", "FName");
			JsonUtil.put(field, "title", TextResourceHome.getText("Qs.Field.Property.Name"));
			// Only the name column gets a fixed width, 200; the value column sets none.
			JsonUtil.put(field, "width", 200);
			JsonUtil.put(field, "control", "InputBox");
			JsonUtil.put(fields, field);

			field = new JSONObject();
			JsonUtil.put(field, "name", "FValue");
			JsonUtil.put(field, "title", TextResourceHome.getText("Qs.Field.Property.Value"));
			JsonUtil.put(field, "control", "InputBox");
			JsonUtil.put(fields, field);

			JSONObject json = new JSONObject();
			JsonUtil.put(json, "keyField", "FId");
			JsonUtil.put(json, "fields", fields);
			titleJson = json;
		}
		return titleJson;
	}

	@Override
	public JSONArray getPropertyListDataJson(ServiceContext sc, Iterable<PropertyModel> propertyModels) {
		JSONArray json = new JSONArray();
		// An empty iterable yields an empty array, and rows follow the iteration order of
		// propertyModels.
		for (PropertyModel propertyModel : propertyModels) {
			JSONObject data = new JSONObject();
			JsonUtil.put(data, "FId", propertyModel.getId());
			JsonUtil.put(data, "FName", propertyModel.getName());
			JsonUtil.put(data, "FValue", propertyModel.getValue());
			JsonUtil.put(json, data);
		}
		return json;
	}

}
