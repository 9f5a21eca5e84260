/*
 * Declares form operations that return JSON for a form's groups, fields, titles and data, check
 * whether a form is enabled for an entity, fill relation data, react to unit creation and give
 * group and field SQL text.
 */
package com.melrivex.quicksilver.layout.service;

import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.model.FormModel;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form layout service; most lookups are scoped by form id and edit id.
 */
public interface FormService extends EntityService<FormModel> {
	JSONObject getGroupAndFieldsJson(ServiceContext sc, UUID unitId, UUID formId);

	boolean isEnabled(ServiceContext sc, UUID formId, UUID entityId);

	JSONObject getJson(ServiceContext sc, UUID formId, UUID editId, UUID entityId);

	/**
	 * Same as the id overload, but takes an entity model the caller already holds.
	 */
	JSONObject getJson(ServiceContext sc, UUID formId, UUID editId, EntityModel entity);

	JSONArray getTitleJson(ServiceContext sc, UUID formId);

	JSONArray getTitleJson(ServiceContext sc, UUID formId, UUID editId);

	/**
	 * Builds titles from the given field models of a unit rather than from a stored form.
	 */
	JSONArray getTitleJson(ServiceContext sc, UUID unitId, Iterable<FieldModel> fields);

	JSONObject getDataJson(ServiceContext sc, UUID formId, UUID editId, UUID entityId);

	JSONObject getDataJson(ServiceContext sc, UUID formId, UUID editId, EntityModel entity);

	/**
	 * Picks data by unit and field names instead of by form and edit.
	 */
	JSONObject getDataJson(ServiceContext sc, UUID unitId, String[] fieldNames, UUID entityId);

	/**
	 * Returns nothing, so any relation data lands in the passed data.
	 */
	void fillRelationJson(ServiceContext sc, UUID relationId, UUID masterEntityId, JSONObject data);

	void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit);

	String getGroupAndFieldsSql(ServiceContext sc, UUID unitId);
}
