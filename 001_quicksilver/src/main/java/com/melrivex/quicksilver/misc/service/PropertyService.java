/*
 * Contract for showing properties as a list. One method supplies the column description JSON, and
 * the other turns PropertyModel objects into row JSON.
 */
package com.melrivex.quicksilver.misc.service;

import com.melrivex.quicksilver.base.service.BaseService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.misc.model.PropertyModel;

import org.json.JSONArray;
import org.json.JSONObject;

public interface PropertyService extends BaseService {
	public JSONObject getPropertyListTitleJson(ServiceContext sc);

	public JSONArray getPropertyListDataJson(ServiceContext sc, Iterable<PropertyModel> propertyModels);
}
