/*
 * Field entity service declaring the work a unit's fields need beyond basic entity access. It has
 * JSON builders for orderable items, order config, properties, roles, copy-ignore fields and
 * relation dropdowns, and SQL text builders for ordering and multi-checkbox tables. It also has
 * hooks that take the unit model when an entity unit is created or updated, and checks run before
 * a field is created or a slave page is generated. Every method takes the ServiceContext first and
 * keys its work by a field, unit or context id.
 */
package com.melrivex.quicksilver.unit.service;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.misc.model.PropertyModel;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.OrderFieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public interface FieldService extends EntityService<FieldModel> {
	JSONArray getOrderableItemsJson(ServiceContext sc, UUID unitId);
	void fillEditVisibilityTabJson(ServiceContext sc, JSONObject editJson, UUID fieldId, UUID unitId);
	/**
	 * Marked deprecated, so each call site gets a compiler warning; the non-deprecated ordering
	 * calls declared here are getOrderFieldsSql and getOrderConfigJson.
	 */
	@Deprecated
	String[] getOrderFieldNamesWithDirection(ServiceContext sc, UUID contextId);
	String getOrderFieldsSql(ServiceContext sc, UUID unitId);
	String getMultiCheckBoxTableSql(ServiceContext sc, UUID unitId);
	void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit);
	/**
	 * Unlike the create hook, the update hook receives both the old and the new unit model and
	 * returns a list of strings.
	 */
	List<String> processOnEntityUnitUpdate(ServiceContext sc, UnitModel oldUnit, UnitModel newUnit);
	JSONArray getPropertyListDataJson(ServiceContext sc, UUID fieldId);
	DataSet<PropertyModel> getProperties(ServiceContext sc, UUID fieldId);
	void setProperties(ServiceContext sc, UUID fieldId, PropertyModel[] properties);
	void deleteProperties(ServiceContext sc, UUID[] propertyIds);
	JSONObject getOrderConfigJson(ServiceContext sc, UUID unitId, UUID contextId);
	void setOrderFields(ServiceContext sc, UUID contextId, OrderFieldModel[] fields);
	Map<String, Object> checkBeforeCreate(ServiceContext sc, FieldModel model);
	UUID checkBeforeGenerateSlavePage(ServiceContext sc, UUID fieldId);
	JSONArray getRolesJson(ServiceContext sc, UUID fieldId);
	void setRoles(ServiceContext sc, UUID fieldId, boolean filterByRole, UUID[] roleIds);
	JSONObject getCopyIgnoreFieldJson(ServiceContext sc, UUID unitId);
	void setCopyIgnoreFields(ServiceContext sc, UUID unitId, String[] fieldNames);
	JSONArray getRelationDropdownJson(ServiceContext sc, UUID masterUnitId, UUID slaveUnitId);
}
