/*
 * Handles client requests about the fields of a unit. Each method reads its arguments from the
 * ActionContext's JSON, passes them to the field DAO or FieldService, and wraps the outcome in a
 * DataResult, PageResult or FileResult. Create, edit and list handling is inherited from
 * EntityActionImpl, which the constructor binds to the field unit. prepareForm builds on the
 * inherited form. preparePropertyList gives the client the names of the property handlers defined
 * here, and those handlers then work from the fieldId it passes along.
 */
package com.melrivex.quicksilver.unit.action.impl;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.attachment.PictureHome;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.ExportHome;
import com.melrivex.quicksilver.misc.PropertyHome;
import com.melrivex.quicksilver.misc.model.PropertyModel;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.action.FieldAction;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.OrderFieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.service.FieldService;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Binding to FieldHome.UNIT_ID and FieldModel makes super.prepareForm and getModelClass operate on
 * field records.
 */
public class FieldActionImpl extends EntityActionImpl<FieldModel> implements FieldAction {

    public FieldActionImpl() {
        super(FieldHome.UNIT_ID, FieldModel.class);
    }

    @Override
    public DataResult getTitle(ActionContext ac) {
        DaoContext dc = ac.getDaoContext();

        JSONObject args = ac.getArguments();
        // unitCode falls back to null when the argument is absent, while fieldName is read with no
        // fallback; the DAO resolves the title from both.
        String unitCode = JsonUtil.getString(args, "unitCode", null);
        String fieldName = JsonUtil.getString(args, "fieldName");
        String fieldTitle = FieldHome.getDao().getFieldTitle(dc, unitCode, fieldName);

        return new DataResult().put("fieldTitle", fieldTitle);
    }

    @Override
    public PageResult prepareForm(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        DaoContext dc = ac.getDaoContext();

        JSONObject args = ac.getArguments();
        UUID fieldId = JsonUtil.getUuid(args, "entityId", null); // 重载方法中使用了不同的参数名
        UUID unitId = JsonUtil.getUuid(args, "masterEntityId", null); // 重载方法中使用了不同的参数名

        FieldService service = FieldHome.getService();

        // The inherited form is built first, so that its editJson can be copied and extended
        // below.
        PageResult result = super.prepareForm(ac);

        // When an existing field is edited, its stored unit id replaces any masterEntityId that
        // was passed in. isPrimaryKey is true when the field's name equals the unit's key field
        // name.
        if (fieldId != null) {
            FieldModel field = FieldHome.getDao().getItem(dc, fieldId);
            unitId = field.getUnitId();
            UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
            result.putClientValue("isPrimaryKey", field.getName().equals(unit.getKeyField()));
        }

        // The service fills the visibility tab on the value returned by JsonUtil.clone, and that
        // value is stored back under editJson together with the resolved unitId.
        JSONObject editJson = JsonUtil.clone(result.getClientJsonObject("editJson"));
        service.fillEditVisibilityTabJson(sc, editJson, fieldId, unitId);

        result.putClientValue("unitId", unitId);
        result.putClientValue("editJson", editJson);
        // The picture unit's id, and its name read through the unit DAO, are added to the client
        // values of every form.
        result.putClientValue("pictureUnitId", PictureHome.UNIT_ID);
        result.putClientValue("pictureUnitName", UnitHome.getDao().getItem(dc, PictureHome.UNIT_ID).getName());

        return result;
    }

    @Override
    public DataResult getPropertyListDataJson(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();

        JSONObject args = ac.getArguments();
        UUID fieldId = JsonUtil.getUuid(args, "fieldId");

        JSONArray data = FieldHome.getService().getPropertyListDataJson(sc, fieldId);

        return new DataResult().put("data", data);
    }

    @Override
    //获取字段下拉框的显示顺序
    public PageResult prepareOrderConfig(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();

        JSONObject args = ac.getArguments();
        UUID unitId = JsonUtil.getUuid(args, "unitId");
        UUID contextId = JsonUtil.getUuid(args, "contextId");

        // The service's JSON is merged into the client values, so its keys sit at the same level
        // as contextId.
        JSONObject json = FieldHome.getService().getOrderConfigJson(sc, unitId, contextId);

        PageResult result = new PageResult();
        result.putClientValue("contextId", contextId);
        result.putAllClientValue(json);

        return result;
    }

    @Override
    // 设置字段下拉框的显示顺序
    public DataResult setOrderFields(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();

        JSONObject args = ac.getArguments();
        UUID contextId = JsonUtil.getUuid(args, "contextId");
        // Ordering entries arrive as a JSON array of OrderFieldModel under fields and are saved
        // for contextId. Returning null sends no data back to the caller.
        OrderFieldModel[] fields = (OrderFieldModel[]) JsonUtil.getObjectArray(args, "fields", OrderFieldModel.class);

        FieldHome.getService().setOrderFields(sc, contextId, fields);

        return null;
    }

    @Override
    public PageResult preparePropertyList(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();

        UUID fieldId = JsonUtil.getUuid(ac.getArguments(), "masterEntityId");

        PageResult result = new PageResult();
        result.putClientValue("arguments", JsonUtil.put(new JSONObject(), "fieldId", fieldId)); // 使用已有参数来传入fieldId
        result.putClientValue("titleJson", PropertyHome.getService().getPropertyListTitleJson(sc));

        // The client list calls back to these method names, and each one maps to a handler in this
        // class. Every call receives the arguments object above, which carries the fieldId.
        result.putClientValue("loadMethod", "Qs.Field.getProperties");
        result.putClientValue("saveMethod", "Qs.Field.setProperties");
        result.putClientValue("deleteMethod", "Qs.Field.deleteProperties");
        result.putClientValue("exportMethod", "Qs.Field.exportProperties");

        return result;
    }

    @Override
    public DataResult getProperties(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();

        JSONObject args = ac.getArguments();
        UUID fieldId = JsonUtil.getUuid(args, "fieldId");

        JSONArray data = FieldHome.getService().getPropertyListDataJson(sc, fieldId);

        return new DataResult().put("data", data);
    }

    @Override
    public DataResult setProperties(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();

        JSONObject args = ac.getArguments();
        UUID fieldId = JsonUtil.getUuid(args, "fieldId");
        // Rows are read from data, the same key under which getProperties returns them.
        PropertyModel[] properties = (PropertyModel[]) JsonUtil.getObjectArray(args, "data", PropertyModel.class);

        FieldHome.getService().setProperties(sc, fieldId, properties);

        return null;
    }

    @Override
    public DataResult deleteProperties(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();

        JSONObject args = ac.getArguments();
        // Deletion uses property ids under entityIds, not the field id the other property handlers
        // use.
        UUID[] propertyIds = JsonUtil.getUuidArray(args, "entityIds");

        FieldHome.getService().deleteProperties(sc, propertyIds);

        return null;
    }

    @Override
    public FileResult exportProperties(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();

        JSONObject args = ac.getArguments();
        UUID fieldId = JsonUtil.getUuid(args, "fieldId");

        // The field's property records are rendered as SQL text for TsFieldProperty and returned
        // as a file named FieldProperty.sql.
        DataSet<PropertyModel> properties = FieldHome.getService().getProperties(sc, fieldId);
        String content = ExportHome.getService().getSqlText(sc, "TsFieldProperty", properties);

        return new FileResult("FieldProperty.sql", content);
    }

    @Override
    public DataResult checkBeforeGenerateSlavePage(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();

        JSONObject args = ac.getArguments();
        UUID fieldId = JsonUtil.getUuid(args, "fieldId");

        // The client receives whatever relation id the service resolves for the field.
        UUID relationId = FieldHome.getService().checkBeforeGenerateSlavePage(sc, fieldId);

        return new DataResult().put("relationId", relationId);
    }

    @Override
    public PageResult prepareRoleConfig(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        DaoContext dc = ac.getDaoContext();

        JSONObject args = ac.getArguments();
        UUID fieldId = JsonUtil.getUuid(args, "masterEntityId");

        FieldModel field = FieldHome.getDao().getItem(dc, fieldId);

        PageResult result = new PageResult();
        result.putClientValue("filterByRole", field.isFilterByRole());
        // Roles are loaded only when the field filters by role; otherwise the client receives just
        // filterByRole set to false.
        if (field.isFilterByRole()) {
            result.putClientValue("roles", FieldHome.getService().getRolesJson(sc, fieldId));
        }

        return result;
    }

    @Override
    public DataResult setRoles(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();

        JSONObject args = ac.getArguments();
        UUID fieldId = JsonUtil.getUuid(args, "fieldId");
        boolean filterByRole = JsonUtil.getBoolean(args, "filterByRole");
        UUID[] roleIds = JsonUtil.getUuidArray(args, "roleIds");

        // The filter flag and the role ids are saved together in a single service call.
        FieldHome.getService().setRoles(sc, fieldId, filterByRole, roleIds);

        return null;
    }

    @Override
    public DataResult checkBeforeCreate(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();

        // The candidate field is parsed from data as the model class given to the constructor, and
        // all keys of the service's JSON are merged into the result.
        FieldModel field = (FieldModel) JsonUtil.getObject(ac.getArguments(), "data", getModelClass());

        return new DataResult().putAll(FieldHome.getService().checkBeforeCreate(sc, field));
    }

    @Override
    public DataResult getCopyIgnoreFieldData(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();

        JSONObject args = ac.getArguments();
        // Here entityId is read as a unit id, not a field id; setCopyIgnoreFields reads it the
        // same way.
        UUID unitId = JsonUtil.getUuid(args, "entityId");

        JSONObject json = FieldHome.getService().getCopyIgnoreFieldJson(sc, unitId);

        return new DataResult().putAll(json);
    }

    @Override
    public DataResult setCopyIgnoreFields(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();

        JSONObject args = ac.getArguments();
        UUID unitId = JsonUtil.getUuid(args, "entityId");
        // The field names the client selected arrive under selectedValues and are saved for the
        // unit.
        String[] fieldNames = JsonUtil.getStringArray(args, "selectedValues");

        FieldHome.getService().setCopyIgnoreFields(sc, unitId, fieldNames);

        return null;
    }

    @Override
    public DataResult getRelationDropdownJson(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();

        JSONObject args = ac.getArguments();
        UUID masterUnitId = JsonUtil.getUuid(args, "masterUnitId");
        UUID slaveUnitId = JsonUtil.getUuid(args, "slaveUnitId");

        // The service builds the dropdown items from the master and slave unit ids, and they are
        // returned under items.
        JSONArray items = FieldHome.getService().getRelationDropdownJson(sc, masterUnitId, slaveUnitId);
        
        return new DataResult().put("items", items);
    }
}
