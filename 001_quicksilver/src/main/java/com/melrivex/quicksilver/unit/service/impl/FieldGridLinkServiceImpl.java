/*
 * Stores the links shown inside Control grid columns and returns them as header JSON per column,
 * cached per language and column id in qs_fieldgridlink. FieldGridColumnServiceImpl embeds this
 * JSON in its own cached headers, so each write here goes through clearCache. That clears the
 * link, column and form regions together, so the outer headers are rebuilt as well.
 */
package com.melrivex.quicksilver.unit.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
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
		// Each link becomes an item with the fixed type Link, its name as text and its event as
		// onclick; a column id with no links yields an empty array, not null.
		for (FieldGridLinkModel model : FieldGridLinkHome.getDao().getItems(dc, fieldGridColumnId)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "type", "Link");
			JsonUtil.put(item, "text", model.getName());
			JsonUtil.put(item, "onclick", model.getEvent());
			json.put(item);
		}
		return json;
	}

	/**
	 * Each write clears qs_fieldgridlink and the column headers in qs_fieldgridcolumn and qs_form
	 * that embed the links.
	 */
	@Override
	public void saveIndex(ServiceContext sc, UUID[] entityIds, int[] indices, int[] levels, String[] serials) {
		super.saveIndex(sc, entityIds, indices, levels, serials);
		this.clearCache();
	}

	@Override
	protected UUID doCreate(ServiceContext sc, FieldGridLinkModel entity) {
		UUID entityId = super.doCreate(sc, entity);
		this.clearCache();
		return entityId;
	}

	@Override
	protected void doUpdate(ServiceContext sc, UUID entityId, FieldGridLinkModel entity) {
		super.doUpdate(sc, entityId, entity);
		this.clearCache();
	}

	@Override
	protected void doDelete(ServiceContext sc, UUID entityId) {
		super.doDelete(sc, entityId);
		this.clearCache();
	}

	/**
	 * Clears the link region first, then the column and form regions whose cached headers embed
	 * the link JSON.
	 */
	private void clearCache() {
		CacheHome.getCache("qs_fieldgridlink").clear();
		CacheHome.getCache("qs_fieldgridcolumn").clear();
		CacheHome.getCache("qs_form").clear();
	}
}
