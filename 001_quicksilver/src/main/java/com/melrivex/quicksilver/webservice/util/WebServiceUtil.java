/*
 * Maps entity records to and from the JSON exchanged with external web services, and saves
 * incoming records. Each unit's field definitions name a JSON field per context (list query, item
 * query, create), optionally as group.property to reach one level of nesting. buildEntityModel and
 * buildEntityModels read JSON into models using the query mappings, while buildEntityJson writes a
 * model out using the create mapping. getWebServiceUrl joins a provider's root URL to an interface
 * path, and save upserts an entity keyed on the unit's configured web service unique field.
 */
package com.melrivex.quicksilver.webservice.util;

import com.melrivex.common.basic.util.Cast;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.misc.FieldType;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.webservice.WebServiceInterfaceHome;
import com.melrivex.quicksilver.webservice.WebServiceProviderHome;
import com.melrivex.quicksilver.webservice.model.WebServiceInterfaceModel;
import com.melrivex.quicksilver.webservice.model.WebServiceProviderModel;

import java.lang.reflect.Array;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebServiceUtil {

    /**
     * Codes passed as contextType; buildEntityModel only tells item query apart from everything
     * else, so CONTEXT_CREATE reads the list query mapping there.
     */
    public static final int CONTEXT_LIST_QUERY = 1;
    public static final int CONTEXT_ITEM_QUERY = 2;
    public static final int CONTEXT_CREATE = 3;

    public static <T extends EntityModel> T buildEntityModel(DaoContext dc, UUID unitId, JSONObject json, int contextType) {
        // The registered service for the unit supplies the model class to instantiate, so the
        // runtime type follows the unit; the casts to T are unchecked.
        EntityService<T> svc = (EntityService<T>) Registry.getEntityService(unitId);
        T model = (T) ReflectUtil.newInstance(svc.getModelClass());
        boolean isItemQuery = contextType == CONTEXT_ITEM_QUERY;
        for (FieldModel field : FieldHome.getDao().getItems(dc, unitId)) {
            // Fields with no mapping for the chosen context are skipped and stay absent from the
            // model.
            String wsFieldName = isItemQuery ? field.getWebServiceItemQueryField() : field.getWebServiceListQueryField();
            if (!StringUtil.isEmpty(wsFieldName)) {
                // For example "header.name" reads property "name" from the nested object "header",
                // while "name" reads from the top level; any segments after the second are
                // ignored.
                String[] pair = StringUtil.split(wsFieldName, ".");
                String group = pair.length == 1 ? null : pair[0];
                String property = pair.length == 1 ? pair[0] : pair[1];
                JSONObject temp = group == null ? json : json.optJSONObject(group);
                // If the group object is absent the field is left out; a property missing at a
                // present level is still put, using the null that opt returns for absent keys.
                if (temp != null) {
                    Object value = temp.opt(property);
                    // Character fields reject over-long text: with a size of 10, a 12-character
                    // string throws, naming the unit code, field and value.
                    if (FieldType.isChar(field) && value instanceof String && field.getSize() < ((String) value).length()) {
                        String unitCode = UnitHome.getDao().getItem(dc, unitId).getCode();
                        String message = "field size too short.. unit=" + unitCode + ", field=" + field.getName()
                                + ", currentSize=" + field.getSize() + ", valueSize=" + ((String) value).length() + ", value=" + value;
                        throw new RuntimeException(message);
                    }
                    // An empty date string is turned into null before casting, so empty dates are
                    // stored as null.
                    if(field.isDateType() && StringUtil.isEmpty(value)) {
                        value = null;
                    }
                    // The value is converted to the Java type derived from the field type before
                    // being stored under the field name.
                    model.put(field.getName(), Cast.to(FieldType.toCastType(field), value));
                }
            }
        }
        return model;
    }

    public static <T extends EntityModel> T[] buildEntityModels(DaoContext dc, UUID unitId, JSONArray json) {
        EntityService<T> svc = (EntityService<T>) Registry.getEntityService(unitId);
        // One model per JSON element, each read with the list query mapping.
        T[] models = (T[]) Array.newInstance(svc.getModelClass(), json.length());
        for (int i = 0; i < models.length; i++) {
            models[i] = buildEntityModel(dc, unitId, json.optJSONObject(i), CONTEXT_LIST_QUERY);
        }
        return models;
    }

    public static <T extends EntityModel> JSONObject buildEntityJson(DaoContext dc, UUID unitId, T model, String dateFormat) {
        JSONObject json = new JSONObject();
        // Each call builds its own formatter; dates use yyyy-MM-dd HH:mm:ss unless another pattern
        // is supplied.
        DateFormat df = new SimpleDateFormat(StringUtil.coalesce(dateFormat, "yyyy-MM-dd HH:mm:ss"));
        for (FieldModel field : FieldHome.getDao().getItems(dc, unitId)) {
            String fieldName = field.getName();
            String wsFieldName = field.getWebServiceCreateField();
            // Only fields with a create mapping that the model actually contains are written, so
            // unset fields are omitted rather than sent as null.
            if (!StringUtil.isEmpty(wsFieldName) && model.containsKey(fieldName)) {
                String[] pair = StringUtil.split(wsFieldName, ".");
                String group = pair.length == 1 ? null : pair[0];
                String property = pair.length == 1 ? pair[0] : pair[1];
                Object value = model.get(fieldName);
                // Non-null dates are written as formatted strings; other values pass through as
                // stored.
                if(field.isDateType() && value != null) {
                    value = df.format(model.getDate(fieldName));
                }
                if (group == null) {
                    JsonUtil.put(json, property, value);
                } else {
                    // The nested object is created on first use so that several fields sharing a
                    // group, such as "header.a" and "header.b", end up in one object.
                    if (!json.has(group)) {
                        JsonUtil.put(json, group, new JSONObject());
                    }
                    JsonUtil.put(json.optJSONObject(group), property, value);
                }
            }
        }
        return json;
    }

    public static String getWebServiceUrl(DaoContext dc, String providerCode, String interfaceCode) {
        WebServiceProviderModel provider = WebServiceProviderHome.getDao().getItem(dc, providerCode);
        // The interface is looked up within the provider found by code.
        WebServiceInterfaceModel api = WebServiceInterfaceHome.getDao().getItem(dc, provider.getId(), interfaceCode);
        // A single slash joins the two: root R and path P give R/P.
        return provider.getRootUrl() + "/" + api.getWebServiceUrl();
    }

    /**
     * Returns null and saves nothing when the unit has no unique field configured or the entity's
     * value for it is zero or empty; otherwise returns the id of the inserted or updated record.
     */
    public static UUID save(ServiceContext sc, UUID unitId, EntityModel entity) {
        DaoContext dc = sc.getDaoContext();
        UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
        String ukFieldName = unit.getWebServiceUniqueField();
        if (StringUtil.isEmpty(ukFieldName)) {
            return null;
        }
        FieldModel ukField = FieldHome.getDao().getItem(dc, unitId, ukFieldName);
        String ukType = ukField.getType();
        Object ukValue;
        // The unique value is read with the Java type matching the field's input type, which the
        // zero checks below rely on.
        if ("InputBox-Integer".equals(ukType)) {
            ukValue = entity.getInt(ukFieldName);
        } else if ("InputBox-BigInt".equals(ukType)) {
            ukValue = entity.getLong(ukFieldName);
        } else {
            ukValue = entity.getString(ukFieldName);
        }
        // An Integer value equals 0 and a Long value equals 0L, so each zero check matches only
        // its own boxed type; text values are tested for emptiness.
        if (ukValue.equals(0) || ukValue.equals(0L) || StringUtil.isEmpty(ukValue)) {
            return null;
        }
        // Only the key column is selected, since just the existing record's id is needed.
        String[] select = {unit.getKeyField()};
        EntityDao dao = Registry.getEntityDao(unitId);
        EntityModel oldEntity = dao.optItem(dc, select, ukFieldName + " = ?", ukValue);
        // No record with this unique value means insert; otherwise the existing record is
        // overwritten with the incoming entity and keeps its id.
        if (oldEntity == null) {
            return dao.insert(dc, entity);
        } else {
            UUID entityId = oldEntity.getUuid(unit.getKeyField());
            dao.update(dc, entityId, entity);
            return entityId;
        }
    }
}
