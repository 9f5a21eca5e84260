/*
 * Turns the lines between nodes of one workflow version into JSON for the designer, and gives it
 * the title of the line edit form. Both methods use the default form of the line unit.
 * getLinesJson sends each line's routing fields as plain keys and the line's form data under
 * "basic".
 */
package com.melrivex.quicksilver.wfdefinition.service.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.FormHome;
import com.melrivex.quicksilver.wfdefinition.WfLineHome;
import com.melrivex.quicksilver.wfdefinition.model.WfLineModel;
import com.melrivex.quicksilver.wfdefinition.service.WfLineService;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class WfLineServiceImpl extends EntityServiceImpl<WfLineModel>
		implements WfLineService {

	public WfLineServiceImpl() {
		super(WfLineHome.UNIT_ID, WfLineModel.class);
	}

	@Override
	public JSONArray getLinesJson(ServiceContext sc, UUID versionId) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		UUID formId = FormHome.getDao().getDefaultFormId(dc, WfLineHome.UNIT_ID);
		// Each line gives code, name, routes, both endpoints and the default flag, which the
		// designer needs to draw and route the line. The full form data sits under "basic", so it
		// does not mix with those keys.
		for (WfLineModel line : WfLineHome.getDao().getItems(dc, versionId)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "code", line.getCode());
			JsonUtil.put(item, "text", line.getName());
			JsonUtil.put(item, "routes", line.getRoutes());
			JsonUtil.put(item, "from", line.getFrom());
			JsonUtil.put(item, "to", line.getTo());
			JsonUtil.put(item, "isDefault", line.isDefault());
			JsonUtil.put(item, "basic", FormHome.getService().getDataJson(sc, formId, null, line));
			json.put(item);
		}
		return json;
	}

	@Override
	public JSONObject getConfigJson(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		JSONObject json = new JSONObject();
		UUID formId = FormHome.getDao().getDefaultFormId(dc, WfLineHome.UNIT_ID);
		// Only the form title is sent here; the values for each line come from getLinesJson.
		JsonUtil.put(json, "basicFormTitle",
				FormHome.getService().getTitleJson(sc, formId));
		return json;
	}
}
