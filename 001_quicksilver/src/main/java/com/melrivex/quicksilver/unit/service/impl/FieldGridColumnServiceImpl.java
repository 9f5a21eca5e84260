/*
 * Stores a field's grid columns and builds the header JSON for them, cached per language and field
 * id in qs_fieldgridcolumn. A Control column takes its items from its own controls JSON text after
 * placeholders are filled in. When that text is empty, it takes them from the FieldGridLinkService
 * header JSON for the column, which has its own cache. Create, update, delete and saveIndex each
 * clear qs_fieldgridcolumn and qs_form after the base write.
 */
package com.melrivex.quicksilver.unit.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.FieldGridColumnHome;
import com.melrivex.quicksilver.unit.FieldGridLinkHome;
import com.melrivex.quicksilver.unit.model.FieldGridColumnModel;
import com.melrivex.quicksilver.unit.service.FieldGridColumnService;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldGridColumnServiceImpl extends EntityServiceImpl<FieldGridColumnModel> implements FieldGridColumnService {

	public FieldGridColumnServiceImpl() {
		super(FieldGridColumnHome.UNIT_ID, FieldGridColumnModel.class);
	}

	@Override
	@CacheResult(region = "qs_fieldgridcolumn", key = "headerJson/<0.getLanguage()>/<1>")
	public JSONArray getHeaderJson(ServiceContext sc, UUID fieldId) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		// Columns are emitted in the order the DAO returns them for the field, and every column
		// gets key, title and type.
		for (FieldGridColumnModel model : FieldGridColumnHome.getDao().getItems(dc, fieldId)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "key", model.getKey());
			JsonUtil.put(item, "title", model.getTitle());
			JsonUtil.put(item, "type", model.getType());
			// getType() must not be null here because equals is called on it; only the exact
			// string Control adds an items entry.
			if (model.getType().equals("Control")) {
				String jsonText = model.getControls();
				if (!StringUtil.isEmpty(jsonText)) {
					// Placeholders are replaced in the raw text before parsing, so the substituted
					// values become part of the JSON source that gets parsed.
					PlaceHolderContext phc = new PlaceHolderContext(sc);
					jsonText = PlaceHolderUtil.replaceForText(jsonText, phc);
					JsonUtil.put(item, "items", JsonUtil.parse(jsonText));
				} else {
					// Falls back to the links stored under this column's own id, built and cached
					// by the link service.
					JsonUtil.put(item, "items", FieldGridLinkHome.getService().getHeaderJson(sc, model.getId()));
				}
			}
			json.put(item);
		}
		return json;
	}

	/**
	 * Every write path in this class clears both qs_fieldgridcolumn and qs_form after the base
	 * call returns.
	 */
	@Override
	public void saveIndex(ServiceContext sc, UUID[] entityIds, int[] indices, int[] levels, String[] serials) {
		super.saveIndex(sc, entityIds, indices, levels, serials);
		CacheHome.getCache("qs_fieldgridcolumn").clear();
		CacheHome.getCache("qs_form").clear();
	}

	@Override
	protected UUID doCreate(ServiceContext sc, FieldGridColumnModel entity) {
		UUID entityId = super.doCreate(sc, entity);
		CacheHome.getCache("qs_fieldgridcolumn").clear();
		CacheHome.getCache("qs_form").clear();
		return entityId;
	}

	@Override
	protected void doUpdate(ServiceContext sc, UUID entityId, FieldGridColumnModel entity) {
		super.doUpdate(sc, entityId, entity);
		CacheHome.getCache("qs_fieldgridcolumn").clear();
		CacheHome.getCache("qs_form").clear();
	}

	@Override
	protected void doDelete(ServiceContext sc, UUID entityId) {
		super.doDelete(sc, entityId);
		CacheHome.getCache("qs_fieldgridcolumn").clear();
		CacheHome.getCache("qs_form").clear();
	}
}
