/*
 * Handles the client requests for query schemas and the query form of a unit. Each method reads
 * its arguments from the action context's JSON, resolves ids, delegates to the query schema
 * service or DAO obtained from QuerySchemaHome, and wraps the outcome in a DataResult for data
 * calls or a PageResult of client values for page setup. The class holds no state of its own: the
 * service context carries the user and privileges into every service call. The config page pairs
 * prepareConfig with getConfigSorterData and save, and the visibility page pairs
 * prepareVisibleIndexAndDefaultConfig with setVisibleIndexAndDefault.
 */
package com.melrivex.quicksilver.query.action.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.FormHome;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.query.QuerySchemaHome;
import com.melrivex.quicksilver.query.action.QuerySchemaAction;
import com.melrivex.quicksilver.query.dao.QuerySchemaDao;
import com.melrivex.quicksilver.query.model.ConditionModel;
import com.melrivex.quicksilver.query.model.QuerySchemaModel;
import com.melrivex.quicksilver.query.service.QuerySchemaService;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.OrderFieldModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuerySchemaActionImpl extends EntityActionImpl<QuerySchemaModel> implements QuerySchemaAction {
    public QuerySchemaActionImpl() {
        // The base entity action is bound to the query schema unit itself, not to the unit whose
        // records a schema queries; that unit arrives per request as unitId.
        super(QuerySchemaHome.UNIT_ID, QuerySchemaModel.class);
    }

    @Override
    public DataResult getItemData(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID unitId = JsonUtil.getUuid(args, "unitId");
        // A null schemaId passes straight to the service, which prepareConfig also does to fetch
        // the unit's default schema.
        UUID schemaId = JsonUtil.getUuid(args, "schemaId", null);
        JSONObject data = QuerySchemaHome.getService().getItemJson(sc, unitId, schemaId);
        return new DataResult().put("data", data);
    }

    @Override
    public DataResult getComboBoxItems(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID unitId = JsonUtil.getUuid(args, "unitId");
        UUID parentSchemaId = JsonUtil.getUuid(args, "parentSchemaId", null);
        boolean showAll = JsonUtil.getBoolean(args, "showAll", false);
        JSONArray data = QuerySchemaHome.getService().getComboBoxItemsJson(sc, unitId, parentSchemaId, showAll);
        return new DataResult().put("data", data);
    }

    /**
     * Builds a QuerySchemaModel from the "basic", "condition" and "order" parts of the request and
     * either creates or updates it, replying with the schema id in both cases.
     */
    @Override
    public DataResult save(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        JSONObject basicJson = JsonUtil.getJsonObject(args, "basic");
        JSONArray items = JsonUtil.getJsonArray(args, "condition");
        JSONArray orderJson = JsonUtil.getJsonArray(args, "order", false);
        QuerySchemaModel schema = new QuerySchemaModel(basicJson);
        // The condition is built after the model because it needs the unit id read from the basic
        // JSON; an empty condition array stores no condition at all.
        ConditionModel condition = items.length() == 0 ? null : new ConditionModel(schema.getUnitId(), items);
        // The owner is always the calling user from the service context, whatever the request
        // sends.
        schema.setUserId(sc.getUserId());
        schema.setCondition(condition);
        // The null check shows the order array may be absent, in which case the model's order is
        // left untouched.
        if (orderJson != null) {
            OrderFieldModel[] order = new OrderFieldModel[orderJson.length()];
            for (int i = 0; i < order.length; i++) {
                order[i] = new OrderFieldModel();
                JSONObject item = orderJson.optJSONObject(i);
                // The org.json opt getters fall back to "" and 0 for missing keys, so
                // {"fieldName":"name","direction":1} gives field "name" with direction 1, and {}
                // gives "" with 0.
                order[i].setFieldName(item.optString("fieldName"));
                order[i].setDirection(item.optInt("direction"));
            }
            schema.setOrder(order);
        }

        DataResult result = new DataResult();
        UUID schemaId = schema.getId();
        // A model without an id is new: create returns the id it assigned, which replaces the null
        // here so the reply always carries an id.
        if (schemaId == null) {
            schemaId = QuerySchemaHome.getService().create(sc, schema);
        } else {
            QuerySchemaHome.getService().update(sc, schemaId, schema);
        }
        result.put("schemaId", schemaId);
        return result;
    }

    @Override
    public PageResult prepareConfig(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        DaoContext dc = ac.getDaoContext();
        JSONObject args = ac.getArguments();
        UUID unitId = JsonUtil.getUuid(args, "unitId");
        UUID schemaId = JsonUtil.getUuid(args, "schemaId", null);
        UUID parentSchemaId = JsonUtil.getUuid(args, "parentSchemaId", null);
        // The form is the default form of the query schema unit, used only for the edit title
        // below.
        UUID formId = FormHome.getDao().getDefaultFormId(dc, QuerySchemaHome.UNIT_ID);
        QuerySchemaService service = QuerySchemaHome.getService();
        QuerySchemaDao dao = QuerySchemaHome.getDao();

        JSONObject defaultSchema = service.getItemJson(sc, unitId, null);
        // When no schema is being edited, the page gets the same default JSON object twice and the
        // service is called only once.
        JSONObject schema = schemaId == null ? defaultSchema : service.getItemJson(sc, unitId, schemaId);

        PageResult result = new PageResult();
        result.putClientValue("unitId", unitId);
        result.putClientValue("schemaId", schemaId);
        result.putClientValue("parentSchemaId", parentSchemaId);
        // The parent's name needs a DAO lookup, done only when a parent schema id was sent.
        result.putClientValue("parentSchemaName", parentSchemaId == null ? null :
                dao.getItem(dc, parentSchemaId).getName());
        result.putClientValue("editTitle", FormHome.getService().getTitleJson(sc, formId, (UUID) null));
        result.putClientValue("defaultSchema", defaultSchema);
        result.putClientValue("schema", schema);
        result.putClientValue("orderableFields", FieldHome.getService().getOrderableItemsJson(sc, unitId));
        result.putClientValue("hasPublicPrivilege",
                Privilege.hasGlobalPrivilege(sc, QsPrivilege.QUERYSCHEMA_PUBLIC_CONFIG));
        result.putClientValue("hasSqlPrivilege", Privilege.hasGlobalPrivilege(sc, QsPrivilege.QUERYSCHEMA_SQL_CONFIG));
        // The sorter JSON's keys are merged directly into the client values, so they share one
        // namespace with the keys set above.
        result.putAllClientValue(service.getSorterJson(sc, unitId, parentSchemaId));
        return result;
    }

    /**
     * Returns the same sorter data that prepareConfig merges in, letting the page refresh it for a
     * different parent schema without reloading.
     */
    @Override
    public DataResult getConfigSorterData(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID unitId = JsonUtil.getUuid(args, "unitId");
        UUID parentSchemaId = JsonUtil.getUuid(args, "parentSchemaId", null);
        DataResult result = new DataResult();
        result.putAll(QuerySchemaHome.getService().getSorterJson(sc, unitId, parentSchemaId));
        return result;
    }

    /**
     * Prepares the page where the user orders visible schemas and picks a default, for the given
     * unit.
     */
    @Override
    public PageResult prepareVisibleIndexAndDefaultConfig(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        DaoContext dc = ac.getDaoContext();
        JSONObject args = ac.getArguments();
        UUID unitId = JsonUtil.getUuid(args, "unitId");

        // The default schema is stored per unit and per user, so each user of the same unit can
        // have a different one.
        UUID schemaId = QuerySchemaHome.getDao().getDefaultSchemaId(dc, unitId, sc.getUserId());
        PageResult result = new PageResult();
        result.putAllClientValue(QuerySchemaHome.getService().getSorterJson(sc, unitId));
        // Managing the public list is gated by the same global privilege as public schema config
        // in prepareConfig.
        result.putClientValue("hasManagePrivilege",
                Privilege.hasGlobalPrivilege(sc, QsPrivilege.QUERYSCHEMA_PUBLIC_CONFIG));
        result.putClientValue("defaultSchemaBoxItems",
                QuerySchemaHome.getService().getComboBoxItemsJson(sc, unitId, false));
        // defaultSchema is only added when the user has a default, so the client must handle its
        // absence.
        if (schemaId != null) {
            result.putClientValue("defaultSchema", QuerySchemaHome.getService().getItemSimpleJson(sc, schemaId));
        }
        return result;
    }

    /**
     * Saves visibility order and the default schema together, then drops the schema cache;
     * returning null sends no data back.
     */
    @Override
    public DataResult setVisibleIndexAndDefault(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        DaoContext dc = ac.getDaoContext();
        JSONObject args = ac.getArguments();
        UUID unitId = JsonUtil.getUuid(args, "unitId");
        UUID defaultId = JsonUtil.getUuid(args, "defaultId", null);
        UUID[] privateVisibleIds = JsonUtil.getUuidArray(args, "privateVisibleIds");
        UUID[] publicVisibleIds = JsonUtil.getUuidArray(args, "publicVisibleIds", false);
        QuerySchemaHome.getService().setVisibleIndex(sc, unitId, privateVisibleIds, publicVisibleIds);
        // Unlike the other methods, the user id here comes from the action context, not the
        // service context.
        QuerySchemaHome.getDao().setDefaultSchema(dc, unitId, ac.getUserId(), defaultId);
        // The cache is cleared after both writes, so reads through it that follow pick up the new
        // order and default.
        CacheHome.getCache("qs_queryschema").clear();
        return null;
    }

    /**
     * Adds entities to a schema's collection; virtual schemas need extra arguments the stored ones
     * do not.
     */
    @Override
    public DataResult addToCollection(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID schemaId = JsonUtil.getUuid(args, "schemaId");
        UUID[] entityIds = JsonUtil.getUuidArray(args, "entityIds");
        QuerySchemaService service = QuerySchemaHome.getService();
        // For a virtual schema the unit is resolved from its code through the unit service and the
        // entity names go along with the ids; a stored schema needs only its id and the entity
        // ids.
        if (QuerySchemaHome.isVirtualQuerySchema(schemaId)) {
            String unitCode = JsonUtil.getString(args, "unitCode");
            String[] entityNames = JsonUtil.getStringArray(args, "entityNames");
            UUID unitId = UnitHome.getService().getItem(sc, unitCode).getId();
            service.addToCollection(sc, unitId, schemaId, entityIds, entityNames);
        } else {
            service.addToCollection(sc, schemaId, entityIds);
        }
        return null;
    }

    /**
     * Removes the given entity ids from the schema's collection, with no virtual-schema branch as
     * addToCollection has.
     */
    @Override
    public DataResult deleteFromCollection(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID schemaId = JsonUtil.getUuid(args, "schemaId");
        UUID[] entityIds = JsonUtil.getUuidArray(args, "entityIds");
        QuerySchemaHome.getService().deleteFromCollection(sc, schemaId, entityIds);
        return null;
    }

    /**
     * Serves the entity box dropdown in one of two modes chosen by isQueryDropdown, which defaults
     * to false when absent.
     */
    @Override
    public DataResult getEntityBoxDropdownListData(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        DaoContext dc = ac.getDaoContext();
        JSONObject args = ac.getArguments();
        if (JsonUtil.getBoolean(args, "isQueryDropdown", false)) {
            // Query dropdown mode works from a field id and the forms JSON sent by the client.
            UUID fieldId = JsonUtil.getUuid(args, "fieldId");
            JSONObject forms = JsonUtil.getJsonObject(args, "forms");
            JSONArray data = QuerySchemaHome.getService().getEntityBoxDropdownListJson(sc, fieldId, forms);
            return new DataResult().put("data", data);
        } else {
            String unitCode = JsonUtil.getString(args, "unitCode");
            // Plain mode resolves the unit from its code through the DAO, whereas addToCollection
            // goes through the unit service.
            UUID unitId = UnitHome.getDao().getItem(dc, unitCode).getId();
            JSONArray data = QuerySchemaHome.getService().getEntityBoxDropdownListJson(sc, unitId);
            return new DataResult().put("data", data);
        }
    }

    /**
     * Needs no arguments: the list is derived from the service context alone.
     */
    @Override
    public DataResult getHomepageLastOpenListData(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONArray data = QuerySchemaHome.getService().getHomepageLastOpenListDataJson(sc);
        return new DataResult().put("data", data);
    }

    /**
     * Configures a two-list selector page for the unit's query form, left for unselected fields
     * and right for selected ones.
     */
    @Override
    public PageResult prepareQueryFormConfig(ActionContext ac) {
        JSONObject args = ac.getArguments();
        UUID entityId = JsonUtil.getUuid(args, "entityId");
        PageResult result = new PageResult();
        result.putClientValue("entityId", entityId);
        result.putClientValue("leftTitle", TextResourceHome.getText("Qs.QueryForm.NotSelectedFields"));
        result.putClientValue("rightTitle", TextResourceHome.getText("Qs.QueryForm.SelectedFields"));
        // These method names correspond to getQueryFormConfigJson and setQueryFormConfig below,
        // which the page calls to load and save its lists.
        result.putClientValue("loadMethod", "Qs.QuerySchema.getQueryFormConfigJson");
        result.putClientValue("saveMethod", "Qs.QuerySchema.setQueryFormConfig");
        result.putClientValue("closeAfterSave", true);
        result.putClientValue("allowEmpty", true);
        return result;
    }

    @Override
    public DataResult getQueryFormConfigJson(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        // The argument is named entityId but is used as the unit id, matching what
        // prepareQueryFormConfig handed to the page.
        UUID unitId = JsonUtil.getUuid(args, "entityId");
        JSONObject json = QuerySchemaHome.getService().getQueryFormConfigJson(sc, unitId);
        return new DataResult().putAll(json);
    }

    @Override
    public DataResult setQueryFormConfig(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID unitId = JsonUtil.getUuid(args, "entityId");
        // selectedValues holds field names from the selector's right-hand list, in the order the
        // client sends them.
        String[] fieldNames = JsonUtil.getStringArray(args, "selectedValues");
        QuerySchemaHome.getService().setQueryFormConfig(sc, unitId, fieldNames);
        return null;
    }

    /**
     * Builds the query form fields for an arbitrary list of field names, so a selection can be
     * previewed before it is saved.
     */
    @Override
    public PageResult prepareQueryFormPreview(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID unitId = JsonUtil.getUuid(args, "unitId");
        String[] fieldNames = JsonUtil.getStringArray(args, "fieldNames");
        JSONArray fields = QuerySchemaHome.getService().getQueryFormJson(sc, unitId, fieldNames);
        return new PageResult().putClientValue("fields", fields);
    }

    @Override
    public DataResult getQueryFormDetail(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID unitId = JsonUtil.getUuid(args, "unitId");
        JSONObject data = QuerySchemaHome.getService().getQueryFormDetail(sc, unitId);
        return new DataResult().putAll(data);
    }

    /**
     * Shows or hides one named control of one field in the unit's query form; the service applies
     * the change and nothing is returned.
     */
    @Override
    public DataResult setQueryFormControlVisibility(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID unitId = JsonUtil.getUuid(args, "unitId");
        String fieldName = JsonUtil.getString(args, "fieldName");
        String control = JsonUtil.getString(args, "control");
        boolean visible = JsonUtil.getBoolean(args, "visible");
        QuerySchemaHome.getService().setQueryFormControlVisibility(sc, unitId, fieldName, control, visible);
        return null;
    }

    /**
     * Lists the schemas offered as parent choices for the given unit.
     */
    @Override
    public DataResult getParentBoxItems(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID unitId = JsonUtil.getUuid(args, "unitId");
        JSONArray data = QuerySchemaHome.getService().getParentBoxItemsJson(sc, unitId);
        return new DataResult().put("data", data);
    }
}
