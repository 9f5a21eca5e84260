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

    Map<UUID, UUID> getPrivilegeMap(DaoContext dc, UUID relationId);

    boolean isSlaveUnitPrivilegedByMaster(DaoContext dc, UUID slaveUnitId);

    boolean isSlavePrivilegeContainMaster(DaoContext dc, UUID slavePrivilegeId);

    UUID getMasterPrivilegeId(DaoContext dc, UUID relationId, UUID slavePrivilegeId);

    /**
     * This overload finds the slave privilege from the slave unit and privilege type first.
     */
    UUID getMasterPrivilegeId(DaoContext dc, UUID relationId, UUID slaveUnitId, UUID slavePrivilegeTypeId);

    List<PageModel> getSlaveListPages(DaoContext daoContext, UUID masterUnitId);

    List<PrivilegeModel> getPrivileges(DaoContext dc, UUID masterUnitId);

    void saveConfigs(DaoContext dc, UUID masterUnitId, SlavePagePrivilegeModel[] configs);

    void checkTempPrivilegeTables(DaoContext daoContext);

    /**
     * Scoped to the slave unit's temp privilege table and one user; relationWhere picks the slave
     * records whose rows are replaced by slavePrivilegeIds.
     */
    void refresh(DaoContext dc, UUID slaveUnitId, ParamSql relationWhere,
                 UUID userId, List<UUID> slavePrivilegeIds);

    /**
     * privilegeIds lets one call grant the user several privileges on one record of the unit.
     */
    void addTempPrivilege(DaoContext dc, UUID unitId, UUID entityId,
                          UUID userId, UUID[] privilegeIds);

    void cleanOldData(DaoContext daoContext);
}
