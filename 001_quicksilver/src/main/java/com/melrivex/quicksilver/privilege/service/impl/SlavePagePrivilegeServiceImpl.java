/*
 * Manages rules under which a privilege on a master unit's entity grants privileges on slave
 * records reached through a relation. It also maintains per-user temporary slave privileges
 * derived from those rules. getJsonForMaster and saveConfigs serve the configuration editor.
 * refreshTempPrivilege recomputes the grants for one master entity on a background thread.
 * addTempPrivilege grants slave privileges when a slave record's relation field starts pointing at
 * a new master entity.
 */
package com.melrivex.quicksilver.privilege.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.application.Configuration;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.page.model.PageModel;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.privilege.SlavePagePrivilegeHome;
import com.melrivex.quicksilver.privilege.dao.SlavePagePrivilegeDao;
import com.melrivex.quicksilver.privilege.model.PrivilegeModel;
import com.melrivex.quicksilver.privilege.model.SlavePagePrivilegeModel;
import com.melrivex.quicksilver.privilege.service.SlavePagePrivilegeService;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.RelationModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlavePagePrivilegeServiceImpl extends EntityServiceImpl<SlavePagePrivilegeModel> implements SlavePagePrivilegeService {

    public SlavePagePrivilegeServiceImpl() {
        super(SlavePagePrivilegeHome.UNIT_ID, SlavePagePrivilegeModel.class);
    }
    
    @Override
    @Transaction(propagation=4)
    public void initialize(ServiceContext sc) {
        // In read-only configuration nothing is checked. Otherwise the DAO checks the temporary
        // privilege tables once at initialization.
        if (Configuration.isReadOnly())
            return;
        DaoContext dc = sc.getDaoContext();
        SlavePagePrivilegeHome.getDao().checkTempPrivilegeTables(dc);
    }
    
    @Override
    public JSONObject getJsonForMaster(ServiceContext sc, UUID masterUnitId) {
        DaoContext dc = sc.getDaoContext();
        SlavePagePrivilegeDao dao = SlavePagePrivilegeHome.getDao();
        Set<UUID> relationIds = new HashSet<UUID>();
        JSONArray pages = new JSONArray();
        // Slave list pages are de-duplicated by relation id. The first page returned for a
        // relation supplies the name and unit shown.
        for (PageModel page : dao.getSlaveListPages(dc, masterUnitId)) {
            UUID relationId = page.getRelationId();
            if (!relationIds.contains(relationId)) {
                JSONObject item = new JSONObject();
                JsonUtil.put(item, "name", page.getTitle());
                JsonUtil.put(item, "unitId", page.getUnitId());
                JsonUtil.put(item, "relationId", page.getRelationId());
                pages.put(item);
                relationIds.add(relationId);
            }
        }
        JSONArray unitPrivileges = new JSONArray();
        for (PrivilegeModel privilege : dao.getPrivileges(dc, masterUnitId)) {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "id", privilege.getId());
            JsonUtil.put(item, "name", privilege.getName());
            JsonUtil.put(item, "unitId", privilege.getUnitId());
            unitPrivileges.put(item);
        }
        
        JSONArray configs = new JSONArray();
        // Each saved rule is returned as a triple of relationId, masterPrivilegeId and
        // slavePrivilegeId, matching the ids in "pages" and "unitPrivileges".
        for (SlavePagePrivilegeModel model : dao.getItemsByMasterUnit(dc, masterUnitId)) {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "relationId", model.getRelationId());
            JsonUtil.put(item, "masterPrivilegeId", model.getMasterPrivilegeId());
            JsonUtil.put(item, "slavePrivilegeId", model.getSlavePrivilegeId());
            configs.put(item);
        }
        
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "pages", pages);
        JsonUtil.put(json, "unitPrivileges", unitPrivileges);
        JsonUtil.put(json, "configs", configs);
        return json;
    }
    
    @Override
    public void saveConfigs(ServiceContext sc, UUID masterUnitId, SlavePagePrivilegeModel[] configs) {
        // Saving requires the global MANAGE privilege on this unit. The cache is cleared after the
        // DAO write so lookups no longer return the previous rules.
        Privilege.checkGlobalPrivilege(sc, SlavePagePrivilegeHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
        DaoContext dc = sc.getDaoContext();
        SlavePagePrivilegeHome.getDao().saveConfigs(dc, masterUnitId, configs);
        CacheHome.getCache("qs_slavepageprivilege").clear();
    }
    
    @Override
    public void refreshTempPrivilege(ServiceContext sc, UUID relationId, UUID masterEntityId) {
        DaoContext dc = sc.getDaoContext();
        RelationModel relation = RelationHome.getDao().getItem(dc, relationId);
        // getUnitId2 is taken as the slave side of the relation. The refresh is only started when
        // the DAO reports that this slave unit has master-driven privileges.
        UUID slaveUnitId = relation.getUnitId2();
        if (SlavePagePrivilegeHome.getDao().isSlaveUnitPrivilegedByMaster(dc, slaveUnitId)) {
            // The work runs on a new thread with a cloned context, so this call returns at once
            // without waiting. Exceptions thrown in the thread do not reach the caller.
            new Thread(new Refresher(sc.clone(true), relationId, masterEntityId)).start();
        }
    }
    
    /**
     * Recomputes which slave privileges the current user gets for one master entity, then passes
     * them to the DAO refresh. It works on a clone of the caller's ServiceContext.
     */
    private static class Refresher implements Runnable {
        
        private ServiceContext sc;
        private UUID relationId;
        private UUID masterEntityId;
        
        public Refresher(ServiceContext sc, UUID relationId, UUID masterEntityId) {
            this.sc = sc;
            this.relationId = relationId;
            this.masterEntityId = masterEntityId;
        }

        @Override
        public void run() {
            // privilegeMap maps each slave privilege id to its master privilege id. A null map is
            // treated as no rules, and refresh is still called with an empty list.
            DaoContext dc = sc.getDaoContext();
            Map<UUID, UUID> privilegeMap = SlavePagePrivilegeHome.getDao().getPrivilegeMap(dc, relationId);
            Map<UUID, Boolean> masterPrivilegeEnabledMap = new HashMap<UUID, Boolean>();
            List<UUID> slavePrivilegeIds = new ArrayList<UUID>();
            if (privilegeMap != null) {
                for (Map.Entry<UUID, UUID> entry : privilegeMap.entrySet()) {
                    UUID slavePrivilegeId = entry.getKey();
                    UUID masterPrivilegeId = entry.getValue();
                    // Each master privilege is checked against the entity only once. For example,
                    // slave privileges S1 and S2 both mapped to master M cause one
                    // hasEntityPrivilege call, and both are added if it returns true.
                    if (!masterPrivilegeEnabledMap.containsKey(masterPrivilegeId)) {
                        boolean enabled = Privilege.hasEntityPrivilege(sc, masterPrivilegeId, masterEntityId);
                        masterPrivilegeEnabledMap.put(masterPrivilegeId, enabled);
                    }
                    if (masterPrivilegeEnabledMap.get(masterPrivilegeId))
                        slavePrivilegeIds.add(slavePrivilegeId);
                }
            }
            RelationModel relation = RelationHome.getDao().getItem(dc, relationId);
            // The relation's SQL condition for this master entity, together with the user id,
            // tells the DAO which slave rows and which user the recomputed privilege list applies
            // to.
            ParamSql relationWhere = RelationHome.getService().getSqlWhere(sc, relationId, masterEntityId);
            UUID userId = sc.getUserId();
            UUID slaveUnitId = relation.getUnitId2();
            SlavePagePrivilegeHome.getDao().refresh(dc, slaveUnitId, relationWhere, userId, slavePrivilegeIds);
        }
    }
    
    @Override
    public void addTempPrivilege(ServiceContext sc, UUID unitId, UUID entityId, EntityModel oldEntity, EntityModel newEntity) {
        // The parameter is replaced by a clone, so the checks below use that copy rather than the
        // caller's context.
        sc = sc.clone(true);
        DaoContext dc = sc.getDaoContext();
        List<SlavePagePrivilegeModel> configs = SlavePagePrivilegeHome.getDao().getItemsBySlaveUnit(dc, unitId);
        if (configs.isEmpty())
            return;
        
        // The rules are indexed two ways: relation id to master privilege ids, and master
        // privilege id to slave privilege ids. The second index is shared across all relations of
        // this slave unit.
        Map<UUID, List<UUID>> relationMasterPrivilegeMap = new HashMap<UUID, List<UUID>>();
        Map<UUID, List<UUID>> masterSlavePrivilegeMap = new HashMap<UUID, List<UUID>>();
        for (SlavePagePrivilegeModel config : configs) {
            UUID relationId = config.getRelationId();
            UUID masterPrivilegeId = config.getMasterPrivilegeId();
            if (!relationMasterPrivilegeMap.containsKey(relationId))
                relationMasterPrivilegeMap.put(relationId, new ArrayList<UUID>());
            if (!masterSlavePrivilegeMap.containsKey(masterPrivilegeId))
                masterSlavePrivilegeMap.put(masterPrivilegeId, new ArrayList<UUID>());
            relationMasterPrivilegeMap.get(relationId).add(masterPrivilegeId);
            masterSlavePrivilegeMap.get(masterPrivilegeId).add(config.getSlavePrivilegeId());
        }
        Map<String, FieldModel> fieldMap = FieldHome.getDao().getFieldMap(dc, unitId);
        String keyField = UnitHome.getDao().getItem(dc, unitId).getKeyField();
        
        Set<UUID> slavePrivilegeIds = new HashSet<UUID>();
        for (Map.Entry<UUID, List<UUID>> entry : relationMasterPrivilegeMap.entrySet()) {
            RelationModel relation = RelationHome.getDao().getItem(dc, entry.getKey());
            String fieldName = relation.getField1();
            // Only field relations can be evaluated from the entity's values. A relation whose
            // field is the unit's key field is skipped.
            if (!relation.isFieldRelation() || fieldName.equals(keyField))
                continue;
            FieldModel field = fieldMap.get(fieldName);
            // Only fields that hold a single entity reference are used, since their value is read
            // as one UUID.
            if (field == null || !field.isSingleEntityType())
                continue;
            UUID oldValue = (oldEntity == null) ? null : oldEntity.getUuid(fieldName);
            UUID newValue = (newEntity == null) ? null : newEntity.getUuid(fieldName);
            // Grants happen only when the reference is set and has changed. For example, old M1 to
            // new M2 is evaluated, M1 to M1 is skipped, and M1 to null is skipped. With a null
            // oldEntity, any non-null new value counts as a change.
            if (newValue == null || newValue.equals(oldValue))
                continue;
            // The result is the union of slave privileges over each master privilege the user
            // holds on the newly referenced master entity.
            for (UUID masterPrivilegeId : entry.getValue()) {
                if (Privilege.hasEntityPrivilege(sc, masterPrivilegeId, newValue))
                    slavePrivilegeIds.addAll(masterSlavePrivilegeMap.get(masterPrivilegeId));
            }
        }
        // The DAO is called only when at least one slave privilege was earned. The ids are passed
        // as an array together with the clone's user id.
        if (!slavePrivilegeIds.isEmpty()) {
            UUID[] array = ArrayUtil.toUuidArray(slavePrivilegeIds);
            SlavePagePrivilegeHome.getDao().addTempPrivilege(dc, unitId, entityId, sc.getUserId(), array);
        }
    }

}
