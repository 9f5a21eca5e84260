/*
 * Implements the privilege service on top of the generic entity service, with every read and write
 * going through the DAO that the ServiceContext's DaoContext reaches. It builds the JSON behind
 * the per-entity data-privilege grid (column titles, plus one row per user whose checkboxes come
 * from a bit mask), and it saves and deletes those privileges after an update-right check on the
 * entity. It keeps slave-unit privilege settings, seeds privileges when a unit is created or
 * switches between slave and non-slave, stores unit and user access-field settings, and grants
 * temporary privileges to the logged-in user. Writes to privileges or access fields clear the
 * named caches afterwards, so later reads rebuild from the database.
 */
package com.melrivex.quicksilver.privilege.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeHome;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.privilege.dao.PrivilegeDao;
import com.melrivex.quicksilver.privilege.model.DataPrivilegeModel;
import com.melrivex.quicksilver.privilege.model.PrivilegeModel;
import com.melrivex.quicksilver.privilege.model.PrivilegeTypeModel;
import com.melrivex.quicksilver.privilege.model.SlaveUnitPrivilegeModel;
import com.melrivex.quicksilver.privilege.model.UserAccessFieldModel;
import com.melrivex.quicksilver.privilege.service.PrivilegeService;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.user.UserHome;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 权限实现
 */
public class PrivilegeServiceImpl
    extends EntityServiceImpl<PrivilegeModel>
    implements PrivilegeService
{

    /**
     * Passes the privilege unit id and model class up to the generic entity service, which handles
     * the create, update and delete that the overrides below wrap.
     */
    public PrivilegeServiceImpl()
    {
        super(PrivilegeHome.UNIT_ID, PrivilegeModel.class);
    }

    /*
     * 获取和实体单元相对应的数据权限类别
     */
    @Override
    public JSONArray getDataPrivilegeTypeJson(ServiceContext sc, UUID unitId)
    {
        // Emits one item per data privilege type of the unit, carrying its bit number and the bits
        // it depends on, so the client can enforce dependencies between checkboxes; a unit with no
        // types yields an empty array.
        DaoContext dc = sc.getDaoContext();
        DataSet<PrivilegeTypeModel> types = PrivilegeTypeHome.getDao().getDataPrivilegeTypes(
            dc,
            unitId);
        JSONArray json = new JSONArray();
        for (PrivilegeTypeModel type : types)
        {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "accessBit", type.getAccessBit());
            JsonUtil.put(item, "requiredBits", type.getRequiredBits());
            json.put(item);
        }
        return json;
    }

    /*
     * 获得数据方法列表中标题相关的数据
     */
    @Override
    public JSONObject getDataPrivilegeListTitleJson(ServiceContext sc, UUID unitId)
    {
        DaoContext dc = sc.getDaoContext();
        DataSet<PrivilegeTypeModel> types = PrivilegeTypeHome.getDao().getDataPrivilegeTypes(
            dc,
            unitId);
        // Columns are built in a fixed order: a disabled user picker first, then one checkbox per
        // privilege type, then a read-only filler column. Each checkbox column is named by the
        // type's accessBit, which is the same key getDataPrivilegeListDataJson writes into each
        // row.
        JSONArray array = new JSONArray();
        JSONObject item = new JSONObject();
        JsonUtil.put(item, "name", "FUserId");
        JsonUtil.put(item, "title", TextResourceHome.getText("Qs.User"));
        JsonUtil.put(item, "control", "EntityBox");
        JsonUtil.put(item, "entityType", "Qs.User");
        JsonUtil.put(item, "textField", "FUserName");
        JsonUtil.put(item, "disabled", true);
        JsonUtil.put(item, "width", 100);
        array.put(item);
        for (PrivilegeTypeModel type : types)
        {
            item = new JSONObject();
            JsonUtil.put(item, "name", type.getAccessBit());
            JsonUtil.put(item, "title", type.getName());
            JsonUtil.put(item, "control", "CheckBox");
            JsonUtil.put(item, "align", "center");
            JsonUtil.put(item, "width", 70);
            array.put(item);
        }
        item = new JSONObject();
        JsonUtil.put(item, "name", "VirtualField");
        JsonUtil.put(item, "title", "");
        JsonUtil.put(item, "control", "InputBox");
        JsonUtil.put(item, "readOnly", true);
        array.put(item);
        JSONObject result = new JSONObject();
        // FId and FUserName are the keys getDataPrivilegeListDataJson puts on every row, so the
        // grid can identify and label a row.
        JsonUtil.put(result, "keyField", "FId");
        JsonUtil.put(result, "nameField", "FUserName");
        JsonUtil.put(result, "fields", array);
        return result;
    }

    /*
     * 获得数据方法列表中数据
     */
    @Override
    public JSONArray getDataPrivilegeListDataJson(ServiceContext sc, UUID unitId, UUID entityId)
    {
        DaoContext dc = sc.getDaoContext();
        DataSet<PrivilegeTypeModel> types = PrivilegeTypeHome.getDao().getDataPrivilegeTypes(
            dc,
            unitId);
        // The types and the stored privileges are both loaded up front; each privilege row is then
        // matched against every type.
        DataSet<DataPrivilegeModel> ds = PrivilegeHome.getDao().getDataPrivileges(
            dc,
            unitId,
            entityId);
        JSONArray json = new JSONArray();
        for (DataPrivilegeModel privilege : ds)
        {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "FId", privilege.getId());
            JsonUtil.put(item, "FUserId", privilege.getUserId());
            JsonUtil.put(item, "FUserName", privilege.getUserName());
            // accessRight is a bit mask in which type accessBit n maps to bit n-1. For example,
            // accessRight 5 (binary 101) with types 1, 2 and 3 sets keys "1" and "3" to true; key
            // "2" is left out rather than written as false.
            int accessRight = privilege.getAccessRight();
            for (PrivilegeTypeModel type : types)
            {
                int accessBit = type.getAccessBit();
                if ((accessRight & (1 << (accessBit - 1))) != 0)
                {
                    JsonUtil.put(item, accessBit + "", true);
                }
            }
            json.put(item);
        }
        return json;
    }

    /*
     * 保存数据权限
     */
    @Override
    public UUID[] saveDataPrivileges(ServiceContext sc, UUID unitId, UUID entityId,
        DataPrivilegeModel[] data)
    {
        // The update-right check on the target entity comes before the DAO call, so saving
        // privileges on an entity requires the right to update that entity.
        Privilege.checkEntityPrivilege(sc, unitId, PrivilegeTypeHome.UPDATE, entityId);
        DaoContext dc = sc.getDaoContext();
        return PrivilegeHome.getDao().saveDataPrivileges(dc, unitId, entityId, data);
    }

    /*
     * 删除数据权限
     */
    @Override
    public void deleteDataPrivileges(ServiceContext sc, UUID unitId, UUID entityId,
        UUID[] dataPrivilegeIds)
    {
        // Deleting uses the same entity update-right check as saving, done before any DAO work.
        Privilege.checkEntityPrivilege(sc, unitId, PrivilegeTypeHome.UPDATE, entityId);
        DaoContext dc = sc.getDaoContext();
        PrivilegeHome.getDao().deleteDataPrivileges(dc, unitId, entityId, dataPrivilegeIds);
    }

    /*
     * 创建实体数据时，清空缓存 qs_privilege, qs_privilegetype
     */
    @Override
    public UUID create(ServiceContext sc, PrivilegeModel privilege)
    {
        // Caches are cleared only after the base create returns, so a create that throws leaves
        // them untouched.
        UUID privilegeId = super.create(sc, privilege);
        CacheHome.getCache("qs_privilege").clear();
        CacheHome.getCache("qs_privilegetype").clear();
        return privilegeId;
    }

    /*
     * 更新实体数据的时候，清空缓存 qs_privilege, qs_privilegetype, qs_user
     */
    @Override
    public void update(ServiceContext sc, UUID privilegeId, PrivilegeModel privilege)
    {
        // Besides the two privilege caches, qs_user is also cleared here, a step that create and
        // delete do not take.
        super.update(sc, privilegeId, privilege);
        CacheHome.getCache("qs_privilege").clear();
        CacheHome.getCache("qs_privilegetype").clear();
        CacheHome.getCache("qs_user").clear();
    }

    /*
     * 删除实体数据时，清空缓存 qs_privilege, qs_privilegetype
     */
    @Override
    public void delete(ServiceContext sc, UUID entityId)
    {
        super.delete(sc, entityId);
        CacheHome.getCache("qs_privilege").clear();
        CacheHome.getCache("qs_privilegetype").clear();
    }

    /*
     * 验证权限设置
     */
    @Override
    protected void validate(ServiceContext sc, UUID privilegeId, PrivilegeModel privilege)
    {
        // Rejects cycles in the chain of source privileges. The walk starts from the model being
        // saved, not the stored row, so its new source link is the one checked. It stops at the
        // first privilege that is not set to use an existing one, and skips entirely when
        // privilegeId is null. For example, if A is saved with source B and B's source is A: A is
        // added and B loaded; B is added and A loaded; A is already in the set, so it throws.
        super.validate(sc, privilegeId, privilege);
        DaoContext dc = sc.getDaoContext();
        Set<UUID> sourcePrivilegeIds = new HashSet<UUID>();
        // 沿来源权限链向上查找，出现重复即为循环引用
        while ((privilegeId != null) && privilege.isUseExisiting())
        {
            if (sourcePrivilegeIds.contains(privilegeId))
            {
                throw new BusinessException("Qs.Privilege.SourceCannotCycle");
            }
            sourcePrivilegeIds.add(privilegeId);
            privilegeId = privilege.getSourcePrivilegeId();
            privilege = PrivilegeHome.getDao().getItem(dc, privilegeId);
        }
    }

    @Override
    public JSONObject getSlaveUnitPrivilegeJson(ServiceContext sc, UUID unitId)
    {
        JSONObject json = new JSONObject();
        DaoContext dc = sc.getDaoContext();
        // If no slave-unit setting is stored, the seven setting keys are simply absent, but both
        // choice lists below are still filled.
        SlaveUnitPrivilegeModel model = PrivilegeHome.getDao().getSlaveUnitPrivilege(dc, unitId);
        if (model != null)
        {
            JsonUtil.put(json, "createPrivilegeTypeId", model.getCreatePrivilegeTypeId());
            JsonUtil.put(json, "readPrivilegeTypeId", model.getReadPrivilegeTypeId());
            JsonUtil.put(json, "updatePrivilegeTypeId", model.getUpdatePrivilegeTypeId());
            JsonUtil.put(json, "deletePrivilegeTypeId", model.getDeletePrivilegeTypeId());
            JsonUtil.put(json, "readUserFieldName", model.getReadUserFieldName());
            JsonUtil.put(json, "updateUserFieldName", model.getUpdateUserFieldName());
            JsonUtil.put(json, "deleteUserFieldName", model.getDeleteUserFieldName());
        }
        JSONArray privilegeTypeBoxItems = new JSONArray();
        // Only READ, UPDATE and DELETE are offered as choices; CREATE is not among them even
        // though the stored setting has a create type.
        PrivilegeTypeModel[] privilegeTypes = new PrivilegeTypeModel[3];
        privilegeTypes[0] = PrivilegeTypeHome.getDao().getItem(dc, PrivilegeTypeHome.READ);
        privilegeTypes[1] = PrivilegeTypeHome.getDao().getItem(dc, PrivilegeTypeHome.UPDATE);
        privilegeTypes[2] = PrivilegeTypeHome.getDao().getItem(dc, PrivilegeTypeHome.DELETE);
        for (PrivilegeTypeModel privilegeType : privilegeTypes)
        {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "value", privilegeType.getId());
            JsonUtil.put(item, "text", privilegeType.getName());
            JsonUtil.put(privilegeTypeBoxItems, item);
        }
        JsonUtil.put(json, "privilegeTypeBoxItems", privilegeTypeBoxItems);
        JSONArray fieldNameBoxItems = new JSONArray();
        // The field choices are the unit's user fields, offered as the user-field options for the
        // read, update and delete settings.
        for (FieldModel field : FieldHome.getDao().getUserItems(dc, unitId))
        {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "value", field.getName());
            JsonUtil.put(item, "text", field.getTitle());
            JsonUtil.put(fieldNameBoxItems, item);
        }
        JsonUtil.put(json, "fieldNameBoxItems", fieldNameBoxItems);
        return json;
    }

    @Override
    public void saveSlaveUnitPrivilege(ServiceContext sc, UUID unitId, JSONObject json)
    {
        // Reads back the same keys getSlaveUnitPrivilegeJson writes; any key missing from the
        // input is stored as null.
        DaoContext dc = sc.getDaoContext();
        SlaveUnitPrivilegeModel model = new SlaveUnitPrivilegeModel();
        model.setCreatePrivilegeTypeId(JsonUtil.getUuid(json, "createPrivilegeTypeId", null));
        model.setReadPrivilegeTypeId(JsonUtil.getUuid(json, "readPrivilegeTypeId", null));
        model.setUpdatePrivilegeTypeId(JsonUtil.getUuid(json, "updatePrivilegeTypeId", null));
        model.setDeletePrivilegeTypeId(JsonUtil.getUuid(json, "deletePrivilegeTypeId", null));
        model.setReadUserField(JsonUtil.getString(json, "readUserFieldName", null));
        model.setUpdateUserField(JsonUtil.getString(json, "updateUserFieldName", null));
        model.setDeleteUserField(JsonUtil.getString(json, "deleteUserFieldName", null));
        PrivilegeHome.getDao().saveSlaveUnitPrivilege(dc, unitId, model);
    }

    /**
     * Default slave-unit setting: create, update and delete all require the UPDATE type and read
     * requires READ. The user field names are left unset.
     */
    private void createSlaveUnitPrivilege(ServiceContext sc, UUID unitId)
    {
        DaoContext dc = sc.getDaoContext();
        SlaveUnitPrivilegeModel sup = new SlaveUnitPrivilegeModel();
        sup.setCreatePrivilegeTypeId(PrivilegeTypeHome.UPDATE);
        sup.setReadPrivilegeTypeId(PrivilegeTypeHome.READ);
        sup.setUpdatePrivilegeTypeId(PrivilegeTypeHome.UPDATE);
        sup.setDeletePrivilegeTypeId(PrivilegeTypeHome.UPDATE);
        PrivilegeHome.getDao().saveSlaveUnitPrivilege(dc, unitId, sup);
    }

    /**
     * Inserts four privileges for the unit (create, read, update, delete), each under the unit's
     * module. Each name comes from a text resource with ${0} replaced by the unit name; for
     * example, a template "Create ${0}" and unit "Order" give "Create Order".
     */
    private void createPrivileges(ServiceContext sc, UUID unitId, UnitModel unit)
    {
        DaoContext dc = sc.getDaoContext();
        UUID moduleId = unit.getModuleId();
        String name = TextResourceHome.getText("Qs.Privilege.Create").replace("${0}", unit.getName());
        PrivilegeModel create = new PrivilegeModel(
            name,
            unitId,
            moduleId,
            PrivilegeTypeHome.CREATE);
        PrivilegeHome.getDao().insert(dc, create);
        name = TextResourceHome.getText("Qs.Privilege.Read").replace("${0}", unit.getName());
        PrivilegeModel read = new PrivilegeModel(name, unitId, moduleId, PrivilegeTypeHome.READ);
        PrivilegeHome.getDao().insert(dc, read);
        name = TextResourceHome.getText("Qs.Privilege.Update").replace("${0}", unit.getName());
        PrivilegeModel update = new PrivilegeModel(
            name,
            unitId,
            moduleId,
            PrivilegeTypeHome.UPDATE);
        PrivilegeHome.getDao().insert(dc, update);
        name = TextResourceHome.getText("Qs.Privilege.Delete").replace("${0}", unit.getName());
        PrivilegeModel delete = new PrivilegeModel(
            name,
            unitId,
            moduleId,
            PrivilegeTypeHome.DELETE);
        PrivilegeHome.getDao().insert(dc, delete);
    }

    @Override
    public void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit)
    {
        UUID unitId = unit.getId();
        // A slave unit gets a single slave-unit setting instead of the four privileges that other
        // units get.
        if (unit.isSlaveUnit())
        {
            this.createSlaveUnitPrivilege(sc, unitId);
        }
        else
        {
            this.createPrivileges(sc, unitId, unit);
        }
    }

    @Override
    public void processOnEntityUnitUpdate(ServiceContext sc, UnitModel oldUnit, UnitModel newUnit)
    {
        // Acts only when slave status changes; any other unit change leaves privileges alone. The
        // old unit's id is used for both branches.
        DaoContext dc = sc.getDaoContext();
        UUID unitId = oldUnit.getId();
        PrivilegeDao dao = PrivilegeHome.getDao();
        if (newUnit.isSlaveUnit() && !oldUnit.isSlaveUnit())
        {
            // Turning into a slave unit: the slave setting is created first, then the unit's
            // ordinary privileges are deleted.
            this.createSlaveUnitPrivilege(sc, unitId);
            dao.deleteByUnit(dc, unitId);
        }
        else if (!newUnit.isSlaveUnit() && oldUnit.isSlaveUnit())
        {
            // Leaving slave status: privileges are named from the new unit, then the now unused
            // slave setting is removed.
            this.createPrivileges(sc, unitId, newUnit);
            dao.deleteSlaveUnitPrivilege(dc, unitId);
        }
    }

    /*
     * 获取单元访问权限字段设置
     */
    @Override
    public JSONObject getUnitAccessFieldJson(ServiceContext sc, UUID unitId)
    {
        DaoContext dc = sc.getDaoContext();
        JSONArray allItems = new JSONArray();
        // allItems lists every privilegeable field of the unit, selectedValues lists the field
        // names already stored, and supports is the unit's own flag. The client needs all three to
        // show a preselected list.
        for (FieldModel field : FieldHome.getDao().getPrivilegableItems(dc, unitId))
        {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "value", field.getName());
            JsonUtil.put(item, "text", field.getTitle());
            allItems.put(item);
        }
        JSONArray selectedValues = new JSONArray();
        for (String field : PrivilegeHome.getDao().getUnitAccessFieldNames(dc, unitId))
        {
            selectedValues.put(field);
        }
        JSONObject js = new JSONObject();
        JsonUtil.put(js, "allItems", allItems);
        JsonUtil.put(js, "selectedValues", selectedValues);
        JsonUtil.put(js, "supports", UnitHome.getDao().getItem(dc, unitId).supportPrivilegeField());
        return js;
    }

    /*
     * 设置单元访问权限字段
     */
    @Override
    public void setUnitAccessFields(ServiceContext sc, UUID unitId, boolean supports,
        String[] fieldNames)
    {
        // Requires the global MANAGE privilege on the unit entity. The support flag is then
        // written directly to the unit's FSupportPrivilegeField, and the field names are stored
        // separately.
        Privilege.checkGlobalPrivilege(sc, UnitHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
        DaoContext dc = sc.getDaoContext();
        UnitHome.getDao().setFieldValue(dc, unitId, "FSupportPrivilegeField", supports);
        PrivilegeHome.getDao().setUnitAccessFieldNames(dc, unitId, fieldNames);
        // Both caches are cleared because the unit's flag and the privilege field names changed
        // together.
        CacheHome.getCache("qs_unit").clear();
        CacheHome.getCache("qs_privilege").clear();
    }

    @Override
    public JSONObject getUserAccessFieldJson(ServiceContext sc)
    {
        JSONArray data = new JSONArray();
        DaoContext dc = sc.getDaoContext();
        // Relation name and field title are read by column name with getString, as extra values
        // the DAO returns beyond the model's typed getters.
        for (UserAccessFieldModel uafm : PrivilegeHome.getDao().getUserAccessFields(dc))
        {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "FType", uafm.getType());
            JsonUtil.put(item, "FRelationId", uafm.getRelationId());
            JsonUtil.put(item, "FRelationName", uafm.getString("FRelationName"));
            JsonUtil.put(item, "FFieldName", uafm.getFieldName());
            JsonUtil.put(item, "FFieldTitle", uafm.getString("FFieldTitle"));
            data.put(item);
        }
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "listData", data);
        // The field choices come from the user unit, so the listed access fields are all fields of
        // the user entity.
        JsonUtil.put(json, "fields", this.getPriviligableFieldsJson(sc, UserHome.UNIT_ID));
        return json;
    }

    @Override
    public void setUserAccessFields(ServiceContext sc, UserAccessFieldModel[] fields)
    {
        // Uses the same global MANAGE check as setUnitAccessFields, and clears only qs_privilege
        // because no unit flag changes.
        Privilege.checkGlobalPrivilege(sc, UnitHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
        DaoContext dc = sc.getDaoContext();
        PrivilegeHome.getDao().setUserAccessFields(dc, fields);
        CacheHome.getCache("qs_privilege").clear();
    }

    @Override
    public JSONArray getPriviligableFieldsJson(ServiceContext sc, UUID unitId)
    {
        JSONArray fields = new JSONArray();
        DaoContext dc = sc.getDaoContext();
        for (FieldModel field : FieldHome.getDao().getPrivilegableItems(dc, unitId))
        {
            // Only entity, key or dictionary type fields are kept; any other privilegeable field
            // is skipped.
            if (!(field.isEntityOrKeyType() || field.isDictionaryType()))
            {
                continue;
            }
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "value", field.getName());
            JsonUtil.put(item, "text", field.getTitle());
            fields.put(item);
        }
        return fields;
    }

	@Override
	public void grantTempPrivilege(ServiceContext sc, UUID unitId,
	    JSONArray data)
	{
		DaoContext dc = sc.getDaoContext();
		// Each JSON row holds the entity id under the unit's key field, so the unit is loaded
		// first to learn that field name.
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		String keyField = unit.getKeyField();
		// The id array has one slot per input row, kept in row order; an empty input gives an
		// empty array.
		UUID[] entityIds = new UUID[data.length()];
		for (int i = 0; i < entityIds.length; i++)
		{
			entityIds[i] = JsonUtil.getUuid(data.optJSONObject(i), keyField);
		}
		// The grant always goes to the current user from the service context, not to a user named
		// in the data.
		PrivilegeHome.getDao().grantTempPrivilege(dc, sc.getUserId(), unitId,
		    entityIds);
	}

	@Override
	public void grantTempPrivilege(ServiceContext sc, UUID unitId,
	    UUID[] entityIds)
	{
		// Same grant as the JSON overload, but with ids already extracted, so no unit lookup is
		// needed.
		DaoContext dc = sc.getDaoContext();
		PrivilegeHome.getDao().grantTempPrivilege(dc, sc.getUserId(), unitId,
		    entityIds);
	}
}
