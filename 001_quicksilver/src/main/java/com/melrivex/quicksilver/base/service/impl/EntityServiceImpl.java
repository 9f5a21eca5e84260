/*
 * Generic entity service for one unit. It wraps that unit's DAO, looked up from the Registry by
 * unitId, and adds privilege checks, default values, entity events, business logging and full-text
 * indexing. Create and update run in the same order: privilege check, fill of system fields,
 * validation, Before event, the protected do-method that writes through the DAO, After event, log,
 * then index rebuild. Delete skips fill and validation, and writes its log before the row is
 * removed. The protected do-, fill-, validate- and save-methods are the steps a subclass can
 * override. List fields, and the older slaveEntities key, are saved by comparing the submitted
 * child rows with the rows already linked through a relation, then updating, creating or deleting
 * child entities through their own unit's service.
 */
package com.melrivex.quicksilver.base.service.impl;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.service.helper.EntityServiceHelper;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.log.BusinessLogHome;
import com.melrivex.quicksilver.misc.MiscHome;
import com.melrivex.quicksilver.operation.EntityEventHome;
import com.melrivex.quicksilver.operation.service.EntityEventService;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeHome;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.privilege.SlavePagePrivilegeHome;
import com.melrivex.quicksilver.privilege.model.SlaveUnitPrivilegeModel;
import com.melrivex.quicksilver.query.FullTextHome;
import com.melrivex.quicksilver.query.QuerySchemaHome;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.rule.DuplicationHome;
import com.melrivex.quicksilver.serialnumber.SerialNumberHome;
import com.melrivex.quicksilver.serialnumber.model.SerialNumberModel;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.dao.RelationDao;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.RelationModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.util.FieldUtil;
import com.melrivex.quicksilver.util.EntityUtil;
import com.melrivex.quicksilver.wfinstance.WfProcessHome;
import com.melrivex.quicksilver.wfinstance.model.WfProcessModel;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bound to one unit and one model class for its whole life, since both fields are set only in the
 * constructor. T is the row type that the unit's DAO returns.
 */
public class EntityServiceImpl<T extends EntityModel> extends BaseServiceImpl implements EntityService<T> {
    private UUID unitId = null;
    /**
     * Used to build new instances by reflection in getDefaultItem. It is also handed out through
     * getModelClass, so another service can convert JSON rows into this unit's model.
     */
    private Class<T> modelClass = null;

    private final static Logger logger = LoggerFactory.getLogger(EntityServiceImpl.class);

    public EntityServiceImpl(UUID unitId, Class<T> modelClass) {
        this.unitId = unitId;
        this.modelClass = modelClass;
    }

    @Override
    public UUID getUnitId() {
        return this.unitId;
    }

    @Override
    public Class<T> getModelClass() {
        return this.modelClass;
    }

    @SuppressWarnings("unchecked")
    private EntityDao<T> getDao() {
        // The DAO is looked up from the Registry on every call instead of being kept in a field.
        // The unchecked cast relies on the DAO registered for unitId producing T.
        return (EntityDao<T>) Registry.getDao(this.unitId);
    }

    @Override
    public String getName(ServiceContext sc, UUID entityId) {
        DaoContext dc = sc.getDaoContext();
        // Read privilege is checked before any DAO access, so a caller without the right gets the
        // check's failure instead of the name.
        Privilege.checkReadPrivilege(sc, this.unitId, entityId);
        return this.getDao().getName(dc, entityId);
    }

    @Override
    public T getItem(ServiceContext sc, UUID entityId) {
        Privilege.checkReadPrivilege(sc, this.unitId, entityId);
        return this.getDao().getItem(sc.getDaoContext(), entityId);
    }

    @Override
    public T getItem(ServiceContext sc, UUID entityId, String[] select) {
        Privilege.checkReadPrivilege(sc, this.unitId, entityId);
        // The DAO receives the column list as returned by FieldUtil.getSelect for this unit and
        // context, not the caller's array as given.
        select = FieldUtil.getSelect(sc, this.unitId, select);
        return this.getDao().getItem(sc.getDaoContext(), entityId, select);
    }

    @Override
    public DataSet<T> getItems(ServiceContext sc, String[] select, String where, String[] order, Object... args) {
        // The caller's where clause and its args are joined with the read-privilege filter into
        // one parameterised SQL. The query is therefore limited by that filter, and the parameter
        // array carries the values of both parts.
        ParamSql ps = SqlUtil.join(new ParamSql(where, args), this.getWhereSql(sc, PrivilegeTypeHome.READ));
        select = FieldUtil.getSelect(sc, this.unitId, select);

        // 记录查看日志
        StringBuilder description = new StringBuilder();
        // The unit is loaded here only to put its table name into the log text.
        UnitModel unit = UnitHome.getDao().getItem(sc.getDaoContext(), this.unitId);
        // The view log text has the form 'select <columns> from <table> where <combined sql>
        // [<parameters>]'. It records the effective select and filter, not what the caller passed
        // in.
        description.append("select ").append(StringUtil.join(select)).append(" from ").append(unit.getTable())
            .append(" where " + ps.getSql() + " [").append(StringUtil.join(ps.getParameterArray()) + "]");
        // The log is written before the query runs, so the view is logged even if the query then
        // fails.
        BusinessLogHome.getService().log(sc, "View", this.unitId, null, description.toString());

        // The combined SQL and its parameters, not the caller's originals, are what reach the DAO.
        return this.getDao().getItems(sc.getDaoContext(), select, ps.getSql(), order, ps.getParameterArray());
    }

    @Override
    public ParamSql getWhereSql(ServiceContext sc, UUID privilegeTypeId) {
        // getItems calls this with READ. Other privilege type ids give the row filter for other
        // actions on this unit.
        return Privilege.getWhereSql(sc, this.unitId, privilegeTypeId);
    }

    @Override
    public T getDefaultItem(ServiceContext sc) {
        // No relation, no master and no initial data: a fresh instance holding only field defaults
        // plus the user and department taken from sc.
        return this.getDefaultItem(sc, null, null, null);
    }

    @Override
    public T getDefaultItem(ServiceContext sc, UUID relationId, UUID masterEntityId, T initData) {
        DaoContext dc = sc.getDaoContext();
        UnitModel unit = UnitHome.getDao().getItem(dc, this.unitId);
        T entity;
        // With initData, the model is built through its Record constructor from initData. The
        // caller's values are kept, and the containsKey checks below only fill keys that are still
        // missing.
        if (initData == null) {
            entity = ReflectUtil.newInstance(this.modelClass);
        } else {
            Constructor<T> c = ReflectUtil.getConstructor(this.modelClass, Record.class);
            entity = ReflectUtil.newInstance(c, initData);
        }
        // Linking to a master happens only when both relationId and masterEntityId are given; if
        // either is null this part is skipped.
        if (relationId != null && masterEntityId != null) {
            RelationModel relation = RelationHome.getDao().getItem(dc, relationId);
            // For a field relation, the link is stored in field1 of this entity, and field1 + '$'
            // holds the master's name, read from the DAO of unit1.
            if (relation.isFieldRelation()) {
                // A value already present, for example one that came from initData, wins over the
                // master id.
                if (!entity.containsKey(relation.getField1())) {
                    String masterEntityName = Registry.getEntityDao(relation.getUnitId1()).getName(dc, masterEntityId);
                    entity.put(relation.getField1(), masterEntityId);
                    entity.put(relation.getField1() + "$", masterEntityName);
                }
                // For a tree-structured slave unit whose relation links the unit to itself, the
                // master entity is another row of this same unit. Its master field is copied into
                // the new entity unless one is already set.
                if (unit.isSlaveUnit() && unit.isTreeStructure()
                    && relation.getUnitId1().equals(relation.getUnitId2())) {
                    String masterField = unit.getMasterField();
                    if (!entity.containsKey(masterField)) {
                        // The parent row is read straight from this unit's DAO, with no privilege
                        // check.
                        EntityModel parentEntity = this.getDao().getItem(dc, masterEntityId);
                        entity.put(masterField, parentEntity.getUuid(masterField));
                    }
                }
            } else {
                // For any other kind of relation, the field of this unit that points at the
                // opposite side of the relation receives the master id, if such a field exists. No
                // '$' name is set on this path.
                FieldModel field =
                    FieldHome.getDao().optItemByRelation(dc, this.unitId, relation.getOppositeId());
                if (field != null) {
                    entity.put(field.getName(), masterEntityId);
                }
            }
        }
        // Field defaults are applied after the relation values. The user and department values
        // below only fill keys that are still absent.
        FieldUtil.fillDefaultValues(sc, this.unitId, entity);
        if (sc != null) {
            // When the unit supports a user field, it gets the current user's id, and the '$' key
            // gets the user's name. The department field works the same way below.
            if (unit.supportUser() && !entity.containsKey(unit.getUserField())) {
                entity.put(unit.getUserField(), sc.getUserId());
                entity.put(unit.getUserField() + '$', sc.getUserName());
            }
            if (unit.supportDepartment() && !entity.containsKey(unit.getDepartmentField())) {
                entity.put(unit.getDepartmentField(), sc.getDepartmentId());
                entity.put(unit.getDepartmentField() + '$', sc.getDepartmentName());
            }
        }
        return entity;
    }

    @Override
    public void setRelation(ServiceContext sc, UUID relationId, UUID entityId1, UUID entityId2) {
        // The check covers the relation and both entity ids, not this unit's own privileges, and
        // it runs before the link is written.
        Privilege.checkRelationPrivilege(sc, relationId, entityId1, entityId2);
        RelationHome.getDao().setRelation(sc.getDaoContext(), relationId, entityId1, entityId2);
    }

    @Override
    public void unsetRelation(ServiceContext sc, UUID relationId, UUID entityId1, UUID entityId2) {
        Privilege.checkRelationPrivilege(sc, relationId, entityId1, entityId2);
        RelationHome.getDao().unsetRelation(sc.getDaoContext(), relationId, entityId1, entityId2);
    }

    @Override
    public void saveIndex(ServiceContext sc, UUID[] entityIds, int[] indices, int[] levels, String[] serials) {
        DaoContext dc = sc.getDaoContext();
        UnitModel unit = UnitHome.getDao().getItem(dc, this.unitId);

        UUID masterEntityId = null;
        if (unit.isSlaveUnit()) {
            // For a slave unit, the master ids of all the given entities are looked up. Only a
            // result of exactly one id is treated as a reorder within one master's list.
            UUID[] masterEntityIds = MiscHome.getDao().getMasterEntityIds(dc, this.unitId, entityIds);
            if (masterEntityIds.length == 1) {
                masterEntityId = masterEntityIds[0];
            }
        }
        // With one master, a single check on the master entity, using the slave unit's configured
        // update privilege type, covers every row. Otherwise each entity needs UPDATE on this
        // unit, and the first failure stops the save before anything is written.
        if (masterEntityId != null) {
            SlaveUnitPrivilegeModel sup = PrivilegeHome.getDao().getSlaveUnitPrivilege(dc, this.unitId);
            UUID privilegeTypeId = sup.getUpdatePrivilegeTypeId();
            Privilege.checkEntityPrivilege(sc, unit.getMasterUnitId(), privilegeTypeId, masterEntityId);
        } else {
            for (UUID entityId : entityIds) {
                Privilege.checkEntityPrivilege(sc, this.unitId, PrivilegeTypeHome.UPDATE, entityId);
            }
        }
        this.getDao().saveIndex(dc, entityIds, indices);
    }

    @Override
    public UUID create(ServiceContext sc, T entity) {
        // Create order is: privilege check on the submitted values, then fill (a null id means
        // create), then the duplicate check. The Before event therefore sees the filled entity.
        Privilege.checkCreatePrivilege(sc, this.unitId, entity);
        this.fill(sc, null, entity);
        this.validate(sc, null, entity);

        // 创建前事件
        EntityEventService ees = EntityEventHome.getService();
        ees.fire(sc, this.unitId, "Create", "Before", entity);

        // doCreate is the step a subclass can override. The id it returns is what the After event,
        // the log and the index use.
        UUID entityId = this.doCreate(sc, entity);

        // 创建后事件
        ees.fire(sc, this.unitId, "Create", "After", entityId, entity);

        // 生成创建操作的日志
        BusinessLogHome.getService().log(sc, "Create", this.unitId, entityId);

        // 生成全文检索索引
        FullTextHome.getService().buildEntityIndex(sc, this.unitId, entityId);
        return entityId;
    }

    protected UUID doCreate(ServiceContext sc, T entity) {
        DaoContext dc = sc.getDaoContext();

        // 复制操作
        if (entity.getBoolean("isCopy", false) && entity.containsKey("srcEntityId")) {
            UUID srcEntityId = entity.getUuid("srcEntityId");
            EntityUtil.fillCopyItem(sc, this.unitId, entity, srcEntityId);
        }

        // The row is inserted first because the list fields and slave rows saved next need the new
        // id to link to.
        UUID entityId = this.getDao().insert(dc, entity);

        // 保存列表字段
        this.saveListFields(sc, entityId, entity);

        // 保存从单位数据
        if (entity.containsKey("slaveEntities")) {
            // Slave rows are saved under the context returned by notCheckAccess, not under the
            // caller's context.
            this.setSlaveEntities(sc.notCheckAccess(), entityId, entity);
        }

        // 为从表权限策略添加临时权限策略
        SlavePagePrivilegeHome.getService().addTempPrivilege(sc, this.unitId, entityId, null, entity);
        return entityId;
    }

    @Override
    public void update(ServiceContext sc, UUID entityId, T entity) {
        // The update-time check runs first, before the privilege check and before any field is
        // filled.
        EntityServiceHelper.checkUpdateTimeMillis(sc, this.unitId, entityId, entity);
        Privilege.checkUpdatePrivilege(sc, this.unitId, entityId, entity);

        // 填充系统的一些字段
        this.fill(sc, entityId, entity);
        this.validate(sc, entityId, entity);

        // 记录日志前准备工作
        UUID logKey = BusinessLogHome.getService().prepareLogUpdate(sc, this.unitId, entityId);

        // 开始事件
        EntityEventService ees = EntityEventHome.getService();
        ees.fire(sc, this.unitId, "Update", "Before", entityId, entity);

        this.doUpdate(sc, entityId, entity);

        // 结束事件
        ees.fire(sc, this.unitId, "Update", "After", entityId, entity);

        // 记录日志
        BusinessLogHome.getService().logUpdate(sc, logKey);

        // 生成全文检索索引
        FullTextHome.getService().buildEntityIndex(sc, this.unitId, entityId);
    }

    protected void doUpdate(ServiceContext sc, UUID entityId, T entity) {
        DaoContext dc = sc.getDaoContext();
        // The main row is written before its list fields and slave rows, the same order as in
        // doCreate.
        this.getDao().update(dc, entityId, entity);

        // 保存列表字段
        this.saveListFields(sc, entityId, entity);

        // 保存从单位数据
        if (entity.containsKey("slaveEntities")) {
            this.setSlaveEntities(sc.notCheckAccess(), entityId, entity);
        }
    }

    @Override
    public void delete(ServiceContext sc, UUID entityId) {
        // Delete runs its privilege check and the validateDelete step before the Before event
        // fires. The log entry is written before doDelete removes the row.
        Privilege.checkDeletePrivilege(sc, this.unitId, entityId);
        this.validateDelete(sc, entityId);

        // 删除前事件
        EntityEventService ees = EntityEventHome.getService();
        ees.fire(sc, this.unitId, "Delete", "Before", entityId);

        // 生成删除操作的日志
        BusinessLogHome.getService().log(sc, "Delete", this.unitId, entityId);

        this.doDelete(sc, entityId);

        // 删除后事件
        ees.fire(sc, this.unitId, "Delete", "After", entityId);

        // 删除全文检索索引
        FullTextHome.getService().deleteEntityIndex(sc, this.unitId, entityId);
    }

    /**
     * Empty by default. A subclass can throw here to refuse a delete before any event fires.
     */
    protected void validateDelete(ServiceContext sc, UUID entityId) {
    }

    protected void doDelete(ServiceContext sc, UUID entityId) {
        DaoContext dc = sc.getDaoContext();
        // The row is removed first. Workflow processes, relations and collection entries for the
        // same id are then cleaned up.
        this.getDao().delete(dc, entityId);

        // 删除关联关系
        RelationDao relationDao = RelationHome.getDao();
        // Workflow processes attached to the entity are deleted only for units that support
        // workflow.
        if (UnitHome.getDao().getItem(dc, this.unitId).supportWorkflow()) {
            for (WfProcessModel process : WfProcessHome.getDao().getEntityProcesses(dc, this.unitId, entityId)) {
                WfProcessHome.getDao().delete(dc, process.getId());
            }
        }
        // Each relation of this unit is handled by its deleteAction1. 'cascade' deletes every
        // linked entity of unit2; 'cancel' refuses the delete while any link exists; any other
        // value just removes the links.
        for (RelationModel relation : relationDao.getItemsByUnitId(dc, this.unitId)) {
            String action = relation.getDeleteAction1();
            if ("cascade".equals(action)) {
                for (UUID id : relationDao.getEntityIds(dc, relation.getId(), entityId)) {
                    // A cascaded delete goes through the full delete of the other unit's service,
                    // so its events, log and index removal run. It uses the notCheckAccess
                    // context, and it can continue through further cascade relations.
                    Registry.getEntityService(relation.getUnitId2()).delete(sc.notCheckAccess(), id);
                }
            } else if ("cancel".equals(action)) {
                if (relationDao.existRelation(dc, relation.getId(), entityId)) {
                    // The error differs by relation type. A self-relation reports the unit name
                    // and the relation name; a cross-unit relation reports the names of both
                    // units.
                    if (relation.getUnitId2().equals(relation.getUnitId1())) {
                        // 本单位
                        String s1 = UnitHome.getDao().getItem(dc, this.unitId).getName();
                        String s2 = relation.getName();
                        throw new BusinessException("Qs.Entity.CannotDelete1", new Object[] { s1, s2 });
                    } else {
                        // 跨单位
                        String s1 = UnitHome.getDao().getItem(dc, this.unitId).getName();
                        String s2 = UnitHome.getDao().getItem(dc, relation.getUnitId2()).getName();
                        throw new BusinessException("Qs.Entity.CannotDelete2", new Object[] { s1, s2 });
                    }
                }
            } else {
                relationDao.unsetRelation(dc, relation.getId(), entityId);
            }
        }

        // 删除收藏
        QuerySchemaHome.getDao().deleteFromCollection(dc, this.unitId, entityId);
    }

    @Override
    public void confirm(ServiceContext sc, String entityEventCode, UUID entityId, T entity, boolean saveForm) {
        EntityServiceHelper.checkUpdateTimeMillis(sc, this.unitId, entityId, entity);
        // The log key is taken before the Before event and before any write; logUpdate at the end
        // closes the same entry.
        UUID logKey = BusinessLogHome.getService().prepareLogUpdate(sc, this.unitId, entityId);

        // 开始事件
        EntityEventService ees = EntityEventHome.getService();
        // The caller-supplied entityEventCode names both events and the log entry, instead of the
        // fixed "Update" that update uses.
        ees.fire(sc, this.unitId, entityEventCode, "Before", entityId, entity);

        // Events and the log run even when nothing is saved. The entity is written only when it is
        // present and saveForm is set, and only with the update privilege, as update checks it.
        if (entity != null && saveForm) {
            Privilege.checkUpdatePrivilege(sc, this.unitId, entityId, entity);
            entity.setId(entityId);
            this.doConfirm(sc, entity, entityEventCode);
        }

        // 结束事件
        ees.fire(sc, this.unitId, entityEventCode, "After", entityId, entity);

        // The log entry is tagged with the event code, so a confirm can be told apart from a plain
        // update.
        BusinessLogHome.getService().logUpdate(sc, logKey, entityEventCode);
    }

    /**
     * Unlike doUpdate, this adds only the update-info fields to the submitted values. It does no
     * fill, no validation and no list-field or slave-row handling.
     */
    protected void doConfirm(ServiceContext sc, T entity, String entityEventCode) {
        DaoContext dc = sc.getDaoContext();
        UnitModel unit = UnitHome.getDao().getItem(dc, this.unitId);
        if (unit.recordUpdateInfo()) {
            entity.put(unit.getUpdateTimeField(), new Date());
            entity.put(unit.getUpdateUserField(), sc.getUserId());
            entity.put(unit.getUpdateDepartmentField(), sc.getDepartmentId());
        }
        // The row id comes from the entity, whose key confirm sets to the entityId passed in.
        UUID entityId = entity.getId();
        this.getDao().update(dc, entityId, entity);
    }

    /**
     * A null entityId means create: the create fields are set. Otherwise they are removed so an
     * update never sends them. The update fields are set in both cases.
     */
    protected void fill(ServiceContext sc, UUID entityId, T entity) {
        DaoContext dc = sc.getDaoContext();
        UnitModel unit = UnitHome.getDao().getItem(dc, this.unitId);
        if (unit.recordCreateInfo()) {
            if (entityId == null) {
                entity.put(unit.getCreateTimeField(), new Date());
                entity.put(unit.getCreateUserField(), sc.getUserId());
                entity.put(unit.getCreateDepartmentField(), sc.getDepartmentId());
            } else {
                entity.remove(unit.getCreateTimeField());
                entity.remove(unit.getCreateUserField());
                entity.remove(unit.getCreateDepartmentField());
            }
        }
        if (unit.recordUpdateInfo()) {
            entity.put(unit.getUpdateTimeField(), new Date());
            entity.put(unit.getUpdateUserField(), sc.getUserId());
            entity.put(unit.getUpdateDepartmentField(), sc.getDepartmentId());
        }
        if (entityId == null) {
            // On create, the sort index is assigned only if the caller gave none. The value is the
            // next index for this unit from MiscHome.
            if (unit.supportSort() && !entity.containsKey(unit.getIndexField())) {
                entity.put(unit.getIndexField(), MiscHome.getDao().getNextIndex(dc, this.unitId));
            }
            // 填充批号字段
            for (SerialNumberModel snm : SerialNumberHome.getDao().getItems(dc, this.unitId)) {
                String fieldName = FieldHome.getDao().getItem(dc, snm.getFieldId()).getName();
                String serialNumber = SerialNumberHome.getService().getSerialNumber(sc, snm.getId(), entity);
                entity.put(fieldName, serialNumber);
            }
        }
    }

    /** 数据保存(除删除外)前执行的验证 */
    protected void validate(ServiceContext sc, UUID entityId, T entity) {
        // The duplicate check receives entityId, which is null on create and the row's id on
        // update.
        DuplicationHome.getService().checkDuplication(sc, this.unitId, entityId, entity);
    }

    /** 保存从单位数据，该功能已废弃,请用FType=List替代 */
    @SuppressWarnings("unchecked")
    protected <X extends EntityModel> void setSlaveEntities(ServiceContext sc, UUID entityId, T entity) {
        logger.warn("Master-Slave page is deprecated. create a field with FType=List instead.");
        DaoContext dc = sc.getDaoContext();

        // 1. 获取要保存的从单位数据
        UUID slaveUnitId = entity.getUuid("slaveUnitId");
        UUID relationId = entity.getUuid("slaveRelationId");
        RelationModel slaveRelation = relationId == null ? null : RelationHome.getDao().getItem(dc, relationId);
        if (slaveRelation == null || !this.unitId.equals(slaveRelation.getUnitId1())
            || slaveUnitId == null || !slaveUnitId.equals(slaveRelation.getUnitId2())) {
            throw new RuntimeException("Invalid slave relation '" + relationId + "' for slave unit '" + slaveUnitId + "'.");
        }
        // The slaveEntities value is cast to a JSONArray and converted into objects of the slave
        // service's model class.
        JSONArray json = (JSONArray) entity.get("slaveEntities");
        EntityService<X> slaveSvc = (EntityService<X>) Registry.getEntityService(slaveUnitId);
        X[] slaveEntities = (X[]) JsonUtil.toObjectArray(json, slaveSvc.getModelClass());

        // 2. 从单位已存在的数据
        UnitModel slaveUnit = UnitHome.getDao().getItem(dc, slaveUnitId);
        String keyField = slaveUnit.getKeyField();
        String[] select = { keyField };
        // The relation service builds the where clause that selects the slave rows linked to this
        // master; only the key field is read from them.
        ParamSql where = RelationHome.getService().getSqlWhere(sc, relationId, entityId);
        EntityDao<X> slaveDao = (EntityDao<X>) Registry.getEntityDao(slaveUnitId);
        // oldIds starts as the keys of all linked rows. Each submitted row whose key is found is
        // updated and removed from the set, so the keys left at the end are deleted.
        Set<UUID> oldIds = new HashSet<UUID>();
        for (X slaveEntity : slaveDao.getItems(dc, select, where.getSql(), null, where.getParameterArray())) {
            oldIds.add(slaveEntity.getUuid(keyField));
        }

        // 3. 更新从单位数据
        EntityService<X> slaveService = (EntityService<X>) Registry.getEntityService(slaveUnitId);
        int index = 0;
        for (X slaveEntity : slaveEntities) { // 更新或新增
            UUID id = slaveEntity.getUuid(keyField);
            if (slaveUnit.supportSort()) {
                String indexField = slaveUnit.getIndexField();
                // Sort positions are renumbered from 1 in the submitted order. For example, three
                // rows get 1, 2 and 3, whatever index they carried.
                slaveEntity.put(indexField, ++index);
            }
            if (oldIds.contains(id)) {
                // 更新
                slaveService.update(sc, id, slaveEntity);
                oldIds.remove(id);
            } else {
                // 新增
                slaveEntity = slaveService.getDefaultItem(sc, relationId, entityId, slaveEntity);
                slaveService.create(sc, slaveEntity);
            }
        }
        for (UUID id : oldIds) { // 清理
            slaveService.delete(sc, id);
        }
    }

    /** 保存实体的列表字段 */
    protected void saveListFields(ServiceContext sc, UUID entityId, T entity) {
        // The context from notCheckAccess is used for all child reads and writes below, including
        // the nested create, update and delete calls.
        sc = sc.notCheckAccess(); // 不用判断权限
        DaoContext dc = sc.getDaoContext();
        // 获取所有列表字段并逐一保存
        for (FieldModel field : FieldHome.getDao().getListTypeItems(dc, this.unitId)) {
            String fieldName = field.getName();
            Object fieldValue = entity.get(fieldName);
            if (fieldValue != null) {
                if (fieldValue instanceof JSONArray) {
                    // The child unit is the field's entity unit, and rows are converted using the
                    // model class of that unit's service.
                    UUID slaveUnitId = field.getEntityUnitId();
                    @SuppressWarnings("unchecked")
                    Class<? extends EntityModel> cls =
                        (Class<? extends EntityModel>) Registry.getEntityService(slaveUnitId).getModelClass();
                    EntityModel[] slaveEntities = (EntityModel[]) JsonUtil.toObjectArray((JSONArray)fieldValue, cls);
                    // The field's relation id is what ties the child rows to this entity.
                    this.saveListField(sc, entityId, field.getRelationId(), slaveUnitId, slaveEntities);
                } else {
                    // Any non-null value that isn't a JSONArray stops the save with a
                    // RuntimeException naming the field.
                    throw new RuntimeException("Invalid field value for list field '" + fieldName + "'.");
                }
            }
        }
    }

    /** 保存实体的一个列表字段 */
    @SuppressWarnings("unchecked")
    protected <X extends EntityModel> void saveListField(ServiceContext sc, UUID entityId, UUID relationId,
        UUID slaveUnitId, X[] slaveEntities) {
        DaoContext dc = sc.getDaoContext();
        // 1. 获取从单位数据主键
        UnitModel slaveUnit = UnitHome.getDao().getItem(dc, slaveUnitId);
        String keyField = slaveUnit.getKeyField();
        String[] select = { keyField };
        // 2. 查找已存在的数据
        ParamSql where = RelationHome.getService().getSqlWhere(sc, relationId, entityId);
        EntityDao<X> slaveDao = (EntityDao<X>) Registry.getEntityDao(slaveUnitId);
        Set<UUID> oldIds = new HashSet<UUID>();
        for (X slaveEntity : slaveDao.getItems(dc, select, where.getSql(), null, where.getParameterArray())) {
            oldIds.add(slaveEntity.getUuid(keyField));
        }
        // 3. 更新数据
        EntityService<X> slaveService = (EntityService<X>) Registry.getEntityService(slaveUnitId);
        int index = 0;
        for (X slaveEntity : slaveEntities) { // 更新或新增
            UUID id = slaveEntity.getUuid(keyField);
            // Renumbering uses the submitted order, so moving a row in the array moves its sort
            // position.
            if (slaveUnit.supportSort()) {
                String indexField = slaveUnit.getIndexField();
                slaveEntity.put(indexField, ++index);
            }
            if (oldIds.contains(id)) {
                // 更新
                slaveService.update(sc, id, slaveEntity);
                oldIds.remove(id);
            } else {
                // 新增
                slaveEntity = slaveService.getDefaultItem(sc, relationId, entityId, slaveEntity);
                slaveService.create(sc, slaveEntity);
            }
        }
        // Deletes go through the slave unit's service, so each removed child row fires its own
        // delete events, log entry and index removal.
        for (UUID id : oldIds) { // 清理
            slaveService.delete(sc, id);
        }
    }
}
