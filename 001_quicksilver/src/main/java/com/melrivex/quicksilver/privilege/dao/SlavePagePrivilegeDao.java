package com.melrivex.quicksilver.privilege.dao;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.page.model.PageModel;
import com.melrivex.quicksilver.privilege.model.PrivilegeModel;
import com.melrivex.quicksilver.privilege.model.SlavePagePrivilegeModel;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Data access for SlavePagePrivilegeModel entities, queried by master unit, slave unit, slave page
 * or privilege id.
 */
public interface SlavePagePrivilegeDao extends EntityDao<SlavePagePrivilegeModel> {

    List<SlavePagePrivilegeModel> getItemsByMasterUnit(DaoContext daoContext, UUID masterUnitId);

    List<SlavePagePrivilegeModel> getItemsBySlaveUnit(DaoContext daoContext, UUID slaveUnitId);

    Map<UUID, UUID> getPrivilegeMap(DaoContext daoContext, UUID privilegeId);

    boolean isSlaveUnitPrivilegedByMaster(DaoContext daoContext, UUID unitId);

    boolean isSlavePrivilegeContainMaster(DaoContext daoContext, UUID slavePageId);

    UUID getMasterPrivilegeId(DaoContext daoContext, UUID masterUnitId, UUID slaveUnitId);

    /**
     * This overload narrows the lookup by slave page and slave record instead of by slave unit.
     */
    UUID getMasterPrivilegeId(DaoContext daoContext, UUID masterUnitId, UUID slavePageId, UUID slaveRecordId);

    List<PageModel> getSlaveListPages(DaoContext daoContext, UUID masterUnitId);

    List<PrivilegeModel> getPrivileges(DaoContext daoContext, UUID privilegeId);

    void saveConfigs(DaoContext daoContext, UUID privilegeId, SlavePagePrivilegeModel[] models);

    void checkTempPrivilegeTables(DaoContext daoContext);

    /**
     * Scoped to one cache privilege table and one session; resetTypeIds lists the type ids passed
     * along with the ParamSql.
     */
    void refresh(DaoContext daoContext, UUID cachePrivilegeTableId, ParamSql paramSql,
                 UUID sessionId, List<UUID> resetTypeIds);

    /**
     * masterRecordIds lets one call cover several master records under a single master privilege
     * and slave page.
     */
    void addTempPrivilege(DaoContext daoContext, UUID cachePrivilegeTypeId, UUID slavePageId,
                          UUID masterPrivilegeId, UUID[] masterRecordIds);

    void cleanOldData(DaoContext daoContext);
}
