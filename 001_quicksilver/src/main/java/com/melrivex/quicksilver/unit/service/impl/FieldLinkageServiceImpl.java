/*
 * Stores field linkage records and turns them into form behaviour. Create, update and delete run
 * the inherited persistence first and then empty the qs_field, qs_form and qs_list cache regions.
 * getLinkageData evaluates a field's server-side value expressions against a submitted form record
 * and returns values for the target fields. getLinkageJsonMap groups each unit's client-side
 * expressions by source field. getLinkFieldDropdownJson lists the fields a linkage may target.
 */
package com.melrivex.quicksilver.unit.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.service.impl.box.BoxUtil;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.FieldLinkageHome;
import com.melrivex.quicksilver.unit.model.FieldLinkageModel;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.service.FieldLinkageService;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldLinkageServiceImpl extends EntityServiceImpl<FieldLinkageModel> implements FieldLinkageService {

    public FieldLinkageServiceImpl() {
        super(FieldLinkageHome.UNIT_ID, FieldLinkageModel.class);
    }

    @Override
    protected UUID doCreate(ServiceContext sc, FieldLinkageModel entity) {
        UUID entityId = super.doCreate(sc, entity);
        // The cache regions are cleared only after super.doCreate returns, so a failed save leaves
        // them untouched. qs_field holds the cached getLinkageJsonMap results, which would go
        // stale without this clearing.
        CacheHome.getCache("qs_field").clear();
        CacheHome.getCache("qs_form").clear();
        CacheHome.getCache("qs_list").clear();
        return entityId;
    }

    @Override
    protected void doUpdate(ServiceContext sc, UUID entityId, FieldLinkageModel entity) {
        super.doUpdate(sc, entityId, entity);
        CacheHome.getCache("qs_field").clear();
        CacheHome.getCache("qs_form").clear();
        CacheHome.getCache("qs_list").clear();
    }

    @Override
    protected void doDelete(ServiceContext sc, UUID entityId) {
        super.doDelete(sc, entityId);
        CacheHome.getCache("qs_field").clear();
        CacheHome.getCache("qs_form").clear();
        CacheHome.getCache("qs_list").clear();
    }

    @Override
    public JSONObject getLinkageData(ServiceContext sc, UUID fieldId, Record form) {
        DaoContext dc = sc.getDaoContext();
        List<FieldModel> fields = new ArrayList<FieldModel>();
        FieldModel field = FieldHome.getDao().getItem(dc, fieldId);
        UUID unitId = field.getUnitId();
        Record data = new Record();
        PlaceHolderContext context = new PlaceHolderContext(sc);
        // The form record is registered under the name "form" in the placeholder context. Both the
        // SQL placeholders and the value keys built below resolve against it.
        context.setEntity("form", unitId, null, form);
        for (FieldLinkageModel linkage : FieldLinkageHome.getDao().getServerItems(dc, fieldId)) {
            String exprType = linkage.getValueExpressionType();
            String expr = linkage.getValueExpression();
            String target = linkage.getLinkFieldName();
            FieldModel targetField = FieldHome.getDao().getItem(dc, unitId, target);
            Object[] values = null;
            if (exprType.equals("Sql")) {
                ParamSql ps = PlaceHolderUtil.replaceForSql(expr, context);
                // The SQL text and its parameter array both come from placeholder substitution,
                // and the query's row values become the target values.
                values = FieldLinkageHome.getDao().query(dc, ps.getSql(), ps.getParameterArray());
            } else {
                // For example, with source field "customer" and expression "city", the key is
                // "form.customer.city". If the target is a single-entity field,
                // "form.customer.city$" is also requested.
                String s = "form." + field.getName() + "." + expr;
                String[] keys = (targetField.isSingleEntityType()) ? new String[]{s, s + "$"} : new String[]{s};
                values = PlaceHolderUtil.getValues(keys, context);
            }
            if (values != null) {
                // first value is the field itself, second its "$" companion, any further one the local text field
                for (int i = 0; i < values.length; i++) {
                    // For a three-element result, values go to target, then target$, then the
                    // target's local text field. Each element beyond the third overwrites that
                    // same local text field entry.
                    String name = (i == 0) ? target : ((i == 1) ? target + "$" : targetField.getLocalTextField());
                    data.put(name, values[i]);
                }
            }
            // The target is added even when values is null, so fillFormDataJsonWithNullValue still
            // writes an entry for it from whatever data holds.
            fields.add(targetField);
        }
        JSONObject json = new JSONObject();
        for (FieldModel f : fields) {
            BoxUtil.fillFormDataJsonWithNullValue(sc, json, f, data);
        }
        return json;
    }

    /**
     * Results are cached per language and unit id. They are reused until a linkage create, update
     * or delete clears qs_field.
     */
    @Override
    @CacheResult(
            region = "qs_field",
            key = "linkage/jsonMap/<0.getLanguage()>/<1>"
    )
    public Map<UUID, JSONObject> getLinkageJsonMap(ServiceContext sc, UUID unitId) {
        DaoContext dc = sc.getDaoContext();
        Map<UUID, JSONObject> map = new HashMap<UUID, JSONObject>();
        for (FieldLinkageModel m : FieldLinkageHome.getDao().getUnitItems(dc, unitId)) {
            UUID fieldId = m.getFieldId();
            // The first linkage seen for a source field creates its wrapper with an empty items
            // array. Later linkages for that field append to the same wrapper.
            if (!map.containsKey(fieldId)) {
                JSONObject json = new JSONObject();
                JsonUtil.put(json, "fieldId", fieldId);
                JsonUtil.put(json, "items", new JSONArray());
                map.put(fieldId, json);
            }
            JSONObject json = map.get(fieldId);
            JSONObject item = new JSONObject();
            if (!StringUtil.isEmpty(m.getNullExpression())) {
                JsonUtil.put(item, "nullExpression", m.getNullExpression());
            }
            if (!StringUtil.isEmpty(m.getVisibleExpression())) {
                JsonUtil.put(item, "visibleExpression", m.getVisibleExpression());
            }
            if (!StringUtil.isEmpty(m.getStatusExpression())) {
                JsonUtil.put(item, "statusExpression", m.getStatusExpression());
            }
            if (!StringUtil.isEmpty(m.getRequireExpression())) {
                JsonUtil.put(item, "requireExpression", m.getRequireExpression());
            }
            if (!StringUtil.isEmpty(m.getTitleExpression())) {
                JsonUtil.put(item, "titleExpression", m.getTitleExpression());
            }
            if (!StringUtil.isEmpty(m.getValueExpression())) {
                // A server-side value expression is never sent to the client. Instead, the wrapper
                // gets hasServerLinkage set to true, and evaluation happens in getLinkageData.
                if (m.isServerValueExpression()) {
                    JsonUtil.put(json, "hasServerLinkage", true);
                } else {
                    JsonUtil.put(item, "valueExpression", m.getValueExpression());
                }
            }
            // An item is dropped when it carries no client-side expression. A linkage whose only
            // expression is a server value expression therefore adds just the flag.
            if (item.length() > 0) {
                JsonUtil.put(item, "linkFieldName", m.getLinkFieldName());
                json.optJSONArray("items").put(item);
            }
        }
        return map;
    }

    @Override
    public JSONArray getLinkFieldDropdownJson(ServiceContext sc, UUID fieldId, UUID linkageId) {
        DaoContext dc = sc.getDaoContext();
        // With no fieldId, the source field is taken from the linkage, so linkageId must then name
        // an existing linkage.
        if (fieldId == null) {
            fieldId = FieldLinkageHome.getDao().getItem(dc, linkageId).getFieldId();
        }
        UUID unitId = FieldHome.getDao().getItem(dc, fieldId).getUnitId();
        JSONArray json = new JSONArray();
        // The options are the unit's visible fields in DAO order, each holding the name as its
        // value and the title as its text.
        for (FieldModel field : FieldHome.getDao().getVisibleItems(dc, unitId)) {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "value", field.getName());
            JsonUtil.put(item, "text", field.getTitle());
            json.put(item);
        }
        return json;
    }

}
