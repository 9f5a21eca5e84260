/*
 * Extends the generic entity service for QuerySchemaModel with per-unit query schema operations.
 * These include building a where clause from a schema, schema and collection JSON, entity-box
 * dropdowns, combo boxes, sorters, query form setup, recent values and visible order. Two hooks
 * take the unit on creation, or its old and new versions on update. Several calls come as overload
 * pairs: a unit-scoped form and one that adds a parent schema id, field names or form values.
 */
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

    /**
     * Needs both the unit and the schema id, whereas getItemSimpleJson takes only the schema id.
     */
    ParamSql getSqlWhere(ServiceContext serviceContext, UUID unitId, UUID schemaId);

    JSONObject getItemSimpleJson(ServiceContext serviceContext, UUID schemaId);

    JSONObject getItemJson(ServiceContext sc, UUID unitId, UUID schemaId);

    JSONArray getCollectionJson(ServiceContext sc, UUID unitId);

    JSONArray getEntityBoxDropdownListJson(ServiceContext serviceContext, UUID unitId);

    /**
     * Keyed by a field id and the current form values instead of a unit id.
     */
    JSONArray getEntityBoxDropdownListJson(ServiceContext sc, UUID fieldId, JSONObject forms);

    JSONArray getHomepageLastOpenListDataJson(ServiceContext serviceContext);

    /**
     * This overload takes an entity and source ids; the other takes a unit and a schema, plus one
     * entity name for each entity id.
     */
    void addToCollection(ServiceContext sc, UUID schemaId, UUID[] entityIds);

    void addToCollection(ServiceContext sc, UUID unitId, UUID schemaId, UUID[] entityIds, String[] entityNames);

    /**
     * Takes the same schema and entity id arrays as the two-argument addToCollection.
     */
    void deleteFromCollection(ServiceContext sc, UUID schemaId, UUID[] entityIds);

    void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit);

    void processOnEntityUnitUpdate(ServiceContext sc, UnitModel oldUnit, UnitModel newUnit);

    JSONObject getQueryFormConfigJson(ServiceContext sc, UUID unitId);

    /**
     * fieldNames gives the fields to show on the query form, one per array element.
     */
    void setQueryFormConfig(ServiceContext sc, UUID unitId, String[] fieldNames);

    JSONArray getQueryFormJson(ServiceContext serviceContext, UUID unitId);

    JSONArray getQueryFormJson(ServiceContext sc, UUID unitId, String[] fieldNames);

    String getQueryFormFieldsSql(ServiceContext serviceContext, UUID unitId);

    JSONObject getQueryFormDetail(ServiceContext serviceContext, UUID unitId);

    /**
     * QueryFormDetailModel reads recent items back from FRecentItems as a JSON array.
     */
    void setQueryFormRecent(ServiceContext sc, UUID unitId, JSONObject recent);

    /**
     * QueryFormDetailModel stores per-field FRecentVisible and FTreeVisible flags.
     */
    void setQueryFormControlVisibility(ServiceContext sc, UUID unitId, String fieldName, String control, boolean visible);

    JSONArray getComboBoxItemsJson(ServiceContext sc, UUID unitId, boolean showAll);

    /**
     * Adds a parent schema id to the unit-only overload; showAll is passed in both forms.
     */
    JSONArray getComboBoxItemsJson(ServiceContext sc, UUID unitId, UUID parentSchemaId, boolean showAll);

    JSONObject getSorterJson(ServiceContext sc, UUID unitId);

    JSONObject getSorterJson(ServiceContext sc, UUID unitId, UUID parentSchemaId);

    /**
     * Visible private and public schema ids are passed as separate arrays in one call.
     */
    void setVisibleIndex(ServiceContext sc, UUID unitId, UUID[] privateVisibleIds, UUID[] publicVisibleIds);

    /**
     * Takes and returns plain JSON rather than a QuerySchemaModel; QuerySchemaModel keeps an FTemp
     * flag.
     */
    JSONObject saveTempSchema(ServiceContext serviceContext, JSONObject paramJson);

    JSONArray getParentBoxItemsJson(ServiceContext sc, UUID unitId);

}
