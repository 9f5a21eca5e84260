/*
 * Reads and writes roles. getItem is cached per language and role ID in the "qs_role" region.
 * copyRelatedData gives one role everything linked to another through insert-select statements.
 * exists checks whether a role name is already taken.
 */
package com.melrivex.quicksilver.user.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.user.RoleHome;
import com.melrivex.quicksilver.user.dao.RoleDao;
import com.melrivex.quicksilver.user.model.RoleModel;
import com.melrivex.quicksilver.user.model.UserModel;

import java.util.List;
import java.util.UUID;

public class RoleDaoImpl
        extends EntityDaoImpl<RoleModel>
        implements RoleDao {

    /**
     * Default Constructor.
     */
    public RoleDaoImpl() {
        super(RoleHome.UNIT_ID, RoleModel.class);
    }

    @Override
    @CacheResult(region = "qs_role", key = "item/<0.getLanguage()>/<1>")
    public RoleModel getItem(DaoContext dc, UUID roleId) {
        return super.getItem(dc, roleId);
    }

    @Override
    public List<UserModel> getEnabledUsers(DaoContext dc, UUID roleId) {
        // Role membership comes from TsRoleUser, and only users with FEnabled = 1 are kept.
        String sql = " select * from TsUser where FEnabled = 1 and FId in (select FUserId from TsRoleUser where FRoleId = ?)";
        return getExecutor().getObjectList(UserModel.class, sql, roleId);
    }

    @Override
    public void copyRelatedData(DaoContext dc, UUID desRoleId, UUID srcRoleId) {
        Executor executor = getExecutor();
        String sql;

        // Each statement selects the source role's rows and binds the destination ID in the role
        // column; the destination comes first because its placeholder sits in the select list,
        // before the where clause. Rows the destination already has are not touched.
        sql = "insert into TsRoleMenu(FMenuId,  FRoleId) select FMenuId, ? from TsRoleMenu where FRoleId = ?";
        executor.execute(sql, desRoleId, srcRoleId);
        sql = "insert into TsRoleChart(FChartId,  FRoleId) select FChartId, ? from TsRoleChart where FRoleId = ?";
        executor.execute(sql, desRoleId, srcRoleId);
        sql = "insert into TsRoleReport(FReportId,  FRoleId) select FReportId, ? from TsRoleReport where FRoleId = ?";
        executor.execute(sql, desRoleId, srcRoleId);
        // Privilege and workbench rows have their own FId column, so each copy gets a new value
        // from the database's uuid(). Menu, chart and report links are copied without an ID
        // column.
        sql = "insert into TsRolePrivilege(FId,  FRoleId, FPrivilegeId, FGlobal, FOperator, FExpression, FSql) select uuid(), ?, FPrivilegeId, FGlobal, FOperator, FExpression, FSql from TsRolePrivilege where FRoleId = ?";
        executor.execute(sql, desRoleId, srcRoleId);
        sql = "insert into TsWorkbench(FId,  FRoleId, FMenuId, FUserId, FVisible) select uuid(), ?, FMenuId, FUserId, FVisible from TsWorkbench where FRoleId = ?";
        executor.execute(sql, desRoleId, srcRoleId);
    }

    @Override
    public boolean exists(DaoContext dc, UUID excludeRoleId, RoleModel role) {
        String sql = "select * from TsRole where FName = ?";
        // With no excluded ID, any role with this name counts. Otherwise the excluded role is
        // skipped, so a role keeping its current name is not reported as a clash.
        if (excludeRoleId == null) {
            return getExecutor().exists(sql, role.getName());
        }

        Object[] args = {role.getName(), excludeRoleId};
        return getExecutor().exists(sql + " and FId <> ?", args);
    }
}
