/*
 * Serves the role privilege editor. It builds one JSON document with privilege types, modules,
 * units with their access fields, all privileges, and the role's current settings. It also
 * replaces a role's privilege set. When saving, the old settings are read before the write. After
 * the write, the change is logged per privilege against the role, and the shared privilege cache
 * is cleared.
 */
package com.melrivex.quicksilver.privilege.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.log.BusinessLogHome;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeHome;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.privilege.RolePrivilegeHome;
import com.melrivex.quicksilver.privilege.model.PrivilegeModel;
import com.melrivex.quicksilver.privilege.model.PrivilegeTypeModel;
import com.melrivex.quicksilver.privilege.model.RolePrivilegeModel;
import com.melrivex.quicksilver.privilege.service.RolePrivilegeService;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.user.RoleHome;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class RolePrivilegeServiceImpl extends EntityServiceImpl<RolePrivilegeModel> implements RolePrivilegeService {

    public RolePrivilegeServiceImpl() {
        super(RolePrivilegeHome.UNIT_ID, RolePrivilegeModel.class);
    }

    @Override
    public JSONObject getConfigJson(ServiceContext sc, UUID roleId) {
        DaoContext dc = sc.getDaoContext();
        
        // Types are returned sorted by FIndex. The two null arguments put no other restriction on
        // the query.
        String[] order = {"FIndex"};
        DataSet<PrivilegeTypeModel> typeDs = PrivilegeTypeHome.getDao().getItems(dc, null, null, order);
        JSONArray types = new JSONArray();
        for (PrivilegeTypeModel item : typeDs) {
            JSONObject type = new JSONObject();
            JsonUtil.put(type, "id", item.getId());
            JsonUtil.put(type, "name", item.getName());
            types.put(type);
        }
        
        // Access fields are grouped into arrays keyed by unit id string. Customized fields are
        // passed to ListUtil.join ahead of the default ones.
        JSONObject unitFields = new JSONObject(); 
        List<FieldModel> customizedFields = PrivilegeHome.getDao().getCustomizedUnitAccessFields(dc);
        List<FieldModel> defaultFields = PrivilegeHome.getDao().getDefaultUnitAccessFields(dc);
        for (FieldModel field : ListUtil.join(customizedFields, defaultFields)) {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "name", field.getName());
            JsonUtil.put(item, "title", field.getTitle());
            // isTree is written only when true. The client sees the key as absent, not false, for
            // non-tree fields.
            if (field.getBoolean("XIsTreeStructure"))
                JsonUtil.put(item, "isTree", true);
            String key = field.getUnitId().toString();
            // The array for a unit is created when its first field is seen. Later fields of the
            // same unit append to it.
            if (!unitFields.has(key))
                JsonUtil.put(unitFields, key, new JSONArray());
            unitFields.optJSONArray(key).put(item);
        }
        
        JSONArray privileges = new JSONArray();
        Set<UUID> moduleIds = new HashSet<UUID>();
        JSONObject units = new JSONObject();
        JSONArray modules = new JSONArray();
        // One pass over the structured privileges fills the flat privileges list. It also collects
        // each distinct unit and module the first time one appears.
        for (PrivilegeModel item : PrivilegeHome.getDao().getStructuredItems(dc)) {
            UUID unitId = item.getUuid("FUnitId");
            UUID moduleId = item.getUuid("XModuleId");
            JSONObject privilege = new JSONObject();
            JsonUtil.put(privilege, "id", item.getId());
            JsonUtil.put(privilege, "name", item.getName());
            JsonUtil.put(privilege, "type", item.getPrivilegeTypeId());
            JsonUtil.put(privilege, "unitId", unitId);
            JsonUtil.put(privilege, "moduleId", moduleId);
            privileges.put(privilege);

            // A unit is added on its first privilege, using that row's XUnitName. Privileges
            // without a unit id add no unit. A unit with no access fields gets no "fields" key.
            if (unitId != null && !units.has(unitId.toString())) {
                JSONObject unit = new JSONObject();
                JsonUtil.put(unit, "id", unitId);
                JsonUtil.put(unit, "name", item.getString("XUnitName"));
                if (unitFields.has(unitId.toString()))
                    JsonUtil.put(unit, "fields", unitFields.optJSONArray(unitId.toString()));
                JsonUtil.put(units, unitId.toString(), unit);
            }
            
            // Modules are de-duplicated through moduleIds and keep first-seen order. A null module
            // id is also recorded once, since HashSet accepts null, so module-less privileges
            // yield at most one module entry.
            if (!moduleIds.contains(moduleId)) {
                JSONObject module = new JSONObject();
                JsonUtil.put(module, "id", moduleId);
                JsonUtil.put(module, "text", item.getString("XModuleName"));
                JsonUtil.put(module, "icon", item.getString("XModuleIcon"));
                modules.put(module);
                moduleIds.add(moduleId);
            }
        }
        
        JSONObject rolePrivileges = new JSONObject();
        // Only the given role's settings are read. They are keyed by privilege id string so each
        // privilege in "privileges" can find its own settings.
        for (RolePrivilegeModel item : RolePrivilegeHome.getDao().getItems(dc, roleId)) {
            JSONObject rolePrivilege = new JSONObject();
            JsonUtil.put(rolePrivilege, "global", item.isGlobal());
            JsonUtil.put(rolePrivilege, "operator", item.getOperator());
            JsonUtil.put(rolePrivilege, "expression", item.getExpression());
            JsonUtil.put(rolePrivilege, "sql", item.getSql());
            JsonUtil.put(rolePrivileges, item.getPrivilegeId().toString(), rolePrivilege);
        }
        
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "types", types);
        JsonUtil.put(json, "modules", modules);
        JsonUtil.put(json, "units", units);
        JsonUtil.put(json, "privileges", privileges);
        JsonUtil.put(json, "rolePrivileges", rolePrivileges);
        return json;
    }
    
    @Override
    public void setRolePrivileges(ServiceContext sc, UUID roleId, RolePrivilegeModel[] privileges) {
        // The caller must hold the global MANAGE privilege on the role unit before anything is
        // read or written.
        Privilege.checkGlobalPrivilege(sc, RoleHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
        DaoContext dc = sc.getDaoContext();
        // The old map must be captured before the DAO overwrites the role's privileges. Otherwise
        // the log step would have nothing to compare against.
        Map<UUID, RolePrivilegeModel> oldPrivileges = RolePrivilegeHome.getDao().getRolePrivilegeMap(sc.getDaoContext(), roleId);
        RolePrivilegeHome.getDao().setRolePrivileges(dc, roleId, privileges);
        setRolePrivilegesLog(sc, roleId, oldPrivileges, privileges);
        // The privilege cache is cleared after the write, so later privilege checks no longer
        // return results computed from the old set.
        CacheHome.getCache("qs_privilege").clear();
    }
    
    /**
     * Logs one "Add" entry per privilege that is new to the role and one "Delete" entry per
     * privilege that was dropped. Unchanged privileges are not logged. For example, old {A,B} and
     * new {B,C} give "Add C" and "Delete A".
     */
    private void setRolePrivilegesLog(ServiceContext sc, UUID roleId,
            Map<UUID, RolePrivilegeModel> oldPrivileges, RolePrivilegeModel[] privileges) {
        // This is a working copy of the old map. Matched entries are removed from it, so whatever
        // is left afterwards is exactly the removed privileges, and the caller's map is not
        // changed.
        Map<UUID, RolePrivilegeModel> map = new HashMap<UUID, RolePrivilegeModel>();
        map.putAll(oldPrivileges);
        
        String template = TextResourceHome.getText("Qs.RolePrivilege.Description");
        for (int i = 0; i < privileges.length; i++) {
            boolean news = true;
            UUID privilegeId = privileges[i].getPrivilegeId();
            // The privilege's name is looked up for every submitted entry, including unchanged
            // ones, before it is known whether a log entry is needed.
            PrivilegeModel model = PrivilegeHome.getDao().getItem(sc.getDaoContext(), privilegeId);
            String privilegeName = model.getName();
            // Ids are compared by their string form in a linear scan over the old entries. A match
            // marks the privilege as kept and removes it from the working copy.
            for (Map.Entry<UUID, RolePrivilegeModel> entity : oldPrivileges.entrySet()) {
                UUID oldPrivilegeId = entity.getKey();
                if (privilegeId.toString().equals(oldPrivilegeId.toString())) {
                    news = false;
                    map.remove(oldPrivilegeId);
                    break;
                }
            }
            if (news) {
                String type = TextResourceHome.getText("Qs.RoleSlaveOperation.Add");
                String description = StringUtil.formatByIndex(template, type, privilegeName);
                BusinessLogHome.getService().log(sc, "Update", RoleHome.UNIT_ID, roleId, description);
            }
        }
        
        // The entries left here were in the old set but missing from the submitted array.
        for (Map.Entry<UUID, RolePrivilegeModel> entity : map.entrySet()) {
            UUID privilegeId = entity.getKey();
            PrivilegeModel model = PrivilegeHome.getDao().getItem(sc.getDaoContext(), privilegeId);
            String privilegeName = model.getName();
            String type = TextResourceHome.getText("Qs.RoleSlaveOperation.Delete");
            String description = StringUtil.formatByIndex(template, type, privilegeName);
            BusinessLogHome.getService().log(sc, "Update", RoleHome.UNIT_ID, roleId, description);
        }
    }

}
