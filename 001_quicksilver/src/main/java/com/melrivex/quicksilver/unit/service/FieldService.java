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

/**
 * Entity service for fields. The processOnEntityUnit hooks take the unit model, and the update
 * hook gets both the old and the new model to compare.
 */
public interface FieldService extends EntityService<FieldModel> {
	JSONArray getOrderableItemsJson(ServiceContext sc, UUID unitId);
	void fillEditVisibilityTabJson(ServiceContext sc, JSONObject json, UUID unitId, UUID fieldId);
	@Deprecated
	String[] getOrderFieldNamesWithDirection(ServiceContext sc, UUID unitId);
	String getOrderFieldsSql(ServiceContext sc, UUID unitId);
	String getMultiCheckBoxTableSql(ServiceContext sc, UUID fieldId);
	void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit);
	List<String> processOnEntityUnitUpdate(ServiceContext sc, UnitModel oldUnit, UnitModel newUnit);
	JSONArray getPropertyListDataJson(ServiceContext sc, UUID unitId);
	DataSet<PropertyModel> getProperties(ServiceContext sc, UUID fieldId);
	/**
	 * Properties are written for one field per call but deleted for several fields at once.
	 */
	void setProperties(ServiceContext sc, UUID fieldId, PropertyModel[] properties);
	void deleteProperties(ServiceContext sc, UUID[] fieldIds);
	JSONObject getOrderConfigJson(ServiceContext sc, UUID unitId, UUID fieldId);
	void setOrderFields(ServiceContext sc, UUID fieldId, OrderFieldModel[] orderItemModels);
	Map<String, Object> checkBeforeCreate(ServiceContext sc, FieldModel model);
	UUID checkBeforeGenerateSlavePage(ServiceContext sc, UUID fieldId);
	JSONArray getRolesJson(ServiceContext sc, UUID unitId);
	void setRoles(ServiceContext sc, UUID fieldId, boolean isReadOnly, UUID[] roleIds);
	JSONObject getCopyIgnoreFieldJson(ServiceContext sc, UUID fieldId);
	void setCopyIgnoreFields(ServiceContext sc, UUID fieldId, String[] fieldNames);
	JSONArray getRelationDropdownJson(ServiceContext sc, UUID unitId, UUID fieldId);
}
