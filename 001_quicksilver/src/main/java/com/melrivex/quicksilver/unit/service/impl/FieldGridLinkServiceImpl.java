package com.melrivex.quicksilver.unit.service.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.FieldGridLinkHome;
import com.melrivex.quicksilver.unit.model.FieldGridLinkModel;
import com.melrivex.quicksilver.unit.service.FieldGridLinkService;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldGridLinkServiceImpl extends EntityServiceImpl<FieldGridLinkModel> implements FieldGridLinkService {

	public FieldGridLinkServiceImpl() {
		super(FieldGridLinkHome.UNIT_ID, FieldGridLinkModel.class);
	}

	@Override
	@CacheResult(region = "qs_fieldgridlink", key = "headerJson/<0.getLanguage()>/<1>")
	public JSONArray getHeaderJson(ServiceContext sc, UUID fieldGridColumnId) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		for (FieldGridLinkModel model : FieldGridLinkHome.getDao().getItems(dc, fieldGridColumnId)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "type", "Link");
			JsonUtil.put(item, "text", model.getName());
			JsonUtil.put(item, "onclick", model.getEvent());
			json.put(item);
		}
		return json;
	}
}
