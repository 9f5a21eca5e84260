package com.melrivex.quicksilver.privilege.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.privilege.model.DataPrivilegeModel;
import com.melrivex.quicksilver.privilege.model.PrivilegeModel;
import com.melrivex.quicksilver.privilege.model.SlaveUnitPrivilegeModel;
import com.melrivex.quicksilver.privilege.model.UserAccessFieldModel;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.List;
import java.util.UUID;

/**
 * Data access for PrivilegeModel entities and related data privileges, slave unit privileges,
 * access fields and temporary grants; every call takes the caller's DaoContext.
 */
public interface PrivilegeDao extends EntityDao<PrivilegeModel> {

    PrivilegeModel getItem(DaoContext daoContext, UUID unitId, UUID typeId);

    UUID optPrivilegeId(DaoContext daoContext, UUID unitId, UUID typeId);

    DataSet<PrivilegeModel> getStructuredItems(DaoContext daoContext);

    DataSet<PrivilegeModel> getItemsForSqlExport(DaoContext dc, UUID unitId);

    DataSet<SlaveUnitPrivilegeModel> getSlaveUnitPrivilegesForSqlExport(DaoContext dc, UUID unitId);

    DataSet<DataPrivilegeModel> getDataPrivileges(DaoContext dc, UUID unitId, UUID entityId);

    /**
     * Saves the whole dataPrivileges array for one unit and entity in a single call and returns
     * UUIDs for the batch.
     */
    UUID[] saveDataPrivileges(DaoContext dc, UUID unitId, UUID entityId, DataPrivilegeModel[] dataPrivileges);

    void deleteDataPrivileges(DaoContext dc, UUID unitId, UUID entityId, UUID[] dataPrivilegeIds);

    /**
     * args is varargs, so callers may pass no values, one, or several for the placeholders of
     * the where clause.
     */
    boolean hasEntityPrivilege(DaoContext dc, UUID unitId, String where, Object... args);

    SlaveUnitPrivilegeModel getSlaveUnitPrivilege(DaoContext daoContext, UUID unitId);

    void saveSlaveUnitPrivilege(DaoContext dc, UUID unitId, SlaveUnitPrivilegeModel model);

    void deleteSlaveUnitPrivilege(DaoContext daoContext, UUID unitId);

    void deleteByUnit(DaoContext daoContext, UUID unitId);

    void deleteByUnitAndType(DaoContext daoContext, UUID unitId, UUID typeId);

    String[] getUnitAccessFieldNames(DaoContext daoContext, UUID unitId);

    void setUnitAccessFieldNames(DaoContext daoContext, UUID unitId, String[] fieldNames);

    List<UserAccessFieldModel> getUserAccessFields(DaoContext daoContext);

    void setUserAccessFields(DaoContext daoContext, UserAccessFieldModel[] fieldModels);

    List<FieldModel> getCustomizedUnitAccessFields(DaoContext daoContext);

    List<FieldModel> getDefaultUnitAccessFields(DaoContext daoContext);

    /**
     * The result is an untyped Object array, so callers rely on element position and must cast
     * each entry.
     */
    Object[] getPrivilegeEntityAndDictionaryMap(DaoContext dc, UUID userId);

    /**
     * entityIds is an array, so one call covers several entities for the same user and unit.
     */
    void grantTempPrivilege(DaoContext dc, UUID userId, UUID unitId, UUID[] entityIds);

    void deleteTempPrivilege(DaoContext dc, UUID userId);
}
