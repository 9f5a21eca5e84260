package com.melrivex.quicksilver.layout.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.model.EditModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service for a unit's edit layouts: the default edit, its field list and which slave pages it
 * shows.
 */
public interface EditService extends EntityService<EditModel> {
	/**
	 * By default, a new edit is automatically created when a new unit is created
	 */
	void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit);

	/**
	 * Pages whose visible condition evaluates false are left out; mobile changes the JSON shape of
	 * each item.
	 */
	JSONArray getSlavePageTreeJson(ServiceContext sc, UUID unitId, UUID editId, UUID entityId, boolean isMobile);

	/**
	 * @return json for multi-select
	 */
	JSONObject getSlavePagesJson(ServiceContext sc, UUID editId, boolean mobile);

	void setVisibleSlavePages(ServiceContext sc, UUID editId, boolean mobile, UUID[] pageIds);

	JSONArray getDropdownJson(ServiceContext sc, UUID unitId);

	/**
	 * Returns one "java setEditFields(...)" line per edit of the unit.
	 */
	String getFieldsSql(ServiceContext sc, UUID unitId);

	String getHiddenPagesSql(ServiceContext sc, UUID unitId);

	/**
	 * @param unitId
	 *            can be null, but editId can't be null at the same time
	 * @param editId
	 *            can be null
	 * @return json for multi-select
	 */
	JSONObject getFieldJson(ServiceContext sc, UUID unitId, UUID editId);
}
