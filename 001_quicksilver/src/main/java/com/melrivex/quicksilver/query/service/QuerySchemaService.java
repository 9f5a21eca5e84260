package com.melrivex.quicksilver.query.service;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.query.model.QuerySchemaModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询方案业务接口
 *
 */
public interface QuerySchemaService extends EntityService<QuerySchemaModel> {

    ParamSql getSqlWhere(ServiceContext serviceContext, UUID unitId, UUID schemaId);

    JSONObject getItemSimpleJson(ServiceContext serviceContext, UUID schemaId);

    JSONObject getItemJson(ServiceContext serviceContext, UUID schemaId, UUID unitId);

    JSONArray getCollectionJson(ServiceContext serviceContext, UUID userId);

    JSONArray getEntityBoxDropdownListJson(ServiceContext serviceContext, UUID unitId);

    JSONArray getEntityBoxDropdownListJson(ServiceContext serviceContext, UUID unitId, JSONObject paramJson);

    JSONArray getHomepageLastOpenListDataJson(ServiceContext serviceContext);

    /**
     * This overload takes an entity and source ids; the other takes a user and a unit, plus one
     * source type for each source id.
     */
    void addToCollection(ServiceContext serviceContext, UUID entityId, UUID[] sourceIds);

    void addToCollection(ServiceContext serviceContext, UUID userId, UUID unitId, UUID[] sourceIds, String[] sourceTypes);

    void deleteFromCollection(ServiceContext serviceContext, UUID userId, UUID[] entityKeys);

    /**
     * Hooks for entity unit changes. The update hook gets both the old and the new unit, so it can
     * compare them.
     */
    void processOnEntityUnitCreate(ServiceContext serviceContext, UnitModel entity);

    void processOnEntityUnitUpdate(ServiceContext serviceContext, UnitModel entityOld, UnitModel entityNew);

    JSONObject getQueryFormConfigJson(ServiceContext serviceContext, UUID userId);

    void setQueryFormConfig(ServiceContext serviceContext, UUID userId, String[] fieldNames);

    JSONArray getQueryFormJson(ServiceContext serviceContext, UUID unitId);

    JSONArray getQueryFormJson(ServiceContext serviceContext, UUID userId, String[] dataFieldNames);

    String getQueryFormFieldsSql(ServiceContext serviceContext, UUID unitId);

    JSONObject getQueryFormDetail(ServiceContext serviceContext, UUID unitId);

    void setQueryFormRecent(ServiceContext serviceContext, UUID userId, JSONObject paramJson);

    void setQueryFormControlVisibility(ServiceContext serviceContext, UUID userId, String controlType, String fieldName, boolean visible);

    JSONArray getComboBoxItemsJson(ServiceContext serviceContext, UUID userId, boolean showName);

    JSONArray getComboBoxItemsJson(ServiceContext serviceContext, UUID userId, UUID unitId, boolean showName);

    JSONObject getSorterJson(ServiceContext serviceContext, UUID userId);

    JSONObject getSorterJson(ServiceContext serviceContext, UUID userId, UUID unitId);

    /**
     * Visible and hidden schema ids are passed as separate arrays in one call.
     */
    void setVisibleIndex(ServiceContext serviceContext, UUID userId, UUID[] schemaIds, UUID[] hiddenSchemaIds);

    /**
     * Saves a temporary schema described by request JSON and returns the result as JSON.
     */
    JSONObject saveTempSchema(ServiceContext serviceContext, JSONObject paramJson);

    JSONArray getParentBoxItemsJson(ServiceContext serviceContext, UUID userId);

}
