/*
 * Extends the generic EntityDao with role-privilege reads and writes, all scoped by one role id or
 * one privilege id, returning DataSets or UUID-keyed maps.
 */
package com.melrivex.quicksilver.privilege.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.privilege.model.RolePrivilegeModel;

import java.util.Map;
import java.util.UUID;

public interface RolePrivilegeDao extends EntityDao<RolePrivilegeModel> {

    DataSet<RolePrivilegeModel> getItems(DaoContext daoContext, UUID roleId);

    Map<UUID, RolePrivilegeModel> getRolePrivilegeMap(DaoContext daoContext, UUID roleId);

    /**
     * Unlike getRolePrivilegeMap, this takes a privilege id instead of a role id.
     */
    Map<UUID, RolePrivilegeModel> getPrivilegeRoleMap(DaoContext dc, UUID privilegeId);

    /**
     * Passes the whole array for one role in a single call.
     */
    void setRolePrivileges(DaoContext daoContext, UUID roleId, RolePrivilegeModel[] privileges);
}
