/*
 * Implements the menu DAO with SQL against TsMenu, role grants in TsRoleMenu and workbench entries
 * in TsWorkbench. Reads of menus combine the license and enable flags with a role filter built by
 * getRoleWhere, and workbench reads also apply per-user hidden rows. Those grants and hidden rows
 * are written by setRoleMenus and setUserWorkbenchMenus. Write methods replace a role's or user's
 * rows by deleting them and then inserting a batch.
 */
package com.melrivex.quicksilver.menu.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.impl.TreeEntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.menu.MenuHome;
import com.melrivex.quicksilver.menu.dao.MenuDao;
import com.melrivex.quicksilver.menu.model.MenuModel;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.user.UserHome;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MenuDaoImpl extends TreeEntityDaoImpl<MenuModel> implements MenuDao {
    public MenuDaoImpl() {
        super(MenuHome.UNIT_ID, MenuModel.class);
    }

    /**
     * Results are cached in region qs_menu per request language and id, so repeated reads in the
     * same language skip the database.
     */
    @Override
    @CacheResult(region = "qs_menu", key = "item/<0.getLanguage()>/<1>")
    public MenuModel getItem(DaoContext dc, UUID id) {
        return super.getItem(dc, id);
    }

    @Override
    public void setLicenseStatus(DaoContext dc, UUID[] menuIdsNotLicensed) {
        // A null or empty array means nothing is unlicensed, so every row is set to 1 without a
        // subquery.
        if (ArrayUtil.isEmpty(menuIdsNotLicensed)) {
            getExecutor().execute("update TsMenu set FLicensed = 1");
        } else {
            // 菜单自身或其任一上级菜单（FTreeSerial为其前缀）未授权时，置为未授权
            String sql = " update TsMenu set FLicensed = case when exists ( " +
                    "select * from TsMenu a where locate(FTreeSerial, TsMenu.FTreeSerial) = 1 " +
                    "and FId in (" + StringUtil.join("?", menuIdsNotLicensed.length) + ") ) then 0 else 1 end";
            // The array is spread as varargs so each id binds one generated placeholder. Inside
            // the subquery the unqualified FTreeSerial belongs to row a. For example, a row with
            // serial ABCD gets 0 if an unlicensed menu has serial AB, because locate finds AB at
            // position 1.
            getExecutor().execute(sql, (Object[]) menuIdsNotLicensed);
        }
    }

    @Override
    @CacheResult(region = "qs_menu", key = "item/<0.getLanguage()>/<1>")
    public MenuModel getItem(DaoContext dc, String code) {
        // Reads from the unit's fetch target rather than TsMenu. A missing code raises
        // Qs.Entity.NotExistById with the unit name, so callers never receive null.
        String target = UnitHome.getDao().getFetchTarget(dc, MenuHome.UNIT_ID);
        String sql = "select * from " + target + " where FCode = ?";
        MenuModel model = getExecutor().getObject(MenuModel.class, sql, code);
        if (model == null) {
            UnitModel unit = UnitHome.getDao().getItem(dc, MenuHome.UNIT_ID);
            throw new SystemException("Qs.Entity.NotExistById", unit.getName(), code);
        }
        return model;
    }

    @Override
    public boolean exists(DaoContext dc, String code) {
        String sql = "select 1 from TsMenu where FCode = ?";
        return getExecutor().exists(sql, code);
    }

    @Override
    public void deleteByPage(DaoContext dc, UUID pageId) {
        // The where clause finds menus through TsMenu, so role and workbench rows must be deleted
        // before the menus. In the reverse order they would no longer match and would be left
        // behind.
        String where = " where FMenuId in (select FId from TsMenu where FPageId = ?)";
        Executor exec = getExecutor();
        exec.execute("delete from TsRoleMenu" + where, pageId);
        exec.execute("delete from TsWorkbench" + where, pageId);
        exec.execute("delete from TsMenu where FPageId = ?", pageId);
    }

    @Override
    public DataSet<MenuModel> getWorkbenchItems(DaoContext dc, UUID userId, UUID[] roleIds) {
        String target = UnitHome.getDao().getFetchTarget(dc, MenuHome.UNIT_ID);
        // Only enabled, licensed menus deeper than tree level 2 qualify. The IN list covers menus
        // on the user's workbench or on any given role's.
        String sql = " select * from " + target + " M where FLicensed = 1 and FEnabled = 1 and FTreeLevel > 2 and FId in (" +
                "select FMenuId from TsWorkbench where FUserId = ?";
        if (!ArrayUtil.isEmpty(roleIds)) {
            sql += " or FRoleId in (" + StringUtil.join(roleIds, ",", null, "'") + ")";
        }
        // Rows the user saved with FVisible 0 hide menus that the roles supply.
        sql += ") and FId not in (select FMenuId from TsWorkbench where FUserId = ? and FVisible = 0)";
        // The administrator skips the grant filter. Other users with no roles get 1 = 0 and
        // therefore an empty result.
        if (!UserHome.ADMINISTRATOR.equals(userId)) {
            sql += " and " + getRoleWhere(dc, roleIds);
        }
        // 只取没有子菜单的菜单
        sql += " and not exists (select * from TsMenu where FParentId = M.FId)";
        sql += " order by FTreeSerial";
        // Both placeholders take the user id: one for the workbench subquery and one for the
        // hidden-menu exclusion.
        return getExecutor().getDataSet(MenuModel.class, sql, userId, userId);
    }

    @Override
    public DataSet<MenuModel> getSubMenus(DaoContext dc, UUID menuId, UUID[] roleIds) {
        String where = "FLicensed = 1 and FEnabled = 1";
        // A null array skips the role filter. An empty non-null array yields 1 = 0 through
        // getRoleWhere, so no menus are returned.
        if (roleIds != null) {
            where += " and " + getRoleWhere(dc, roleIds);
        }
        return getItemsForTree(dc, menuId, 0, where);
    }

    @Override
    public DataSet<MenuModel> getSubMenus(DaoContext dc, String dataSource, String sql, Object... args) {
        return getExecutor(dataSource).getDataSet(MenuModel.class, sql, args);
    }

    /**
     * Builds the grant filter as SQL text with the role ids written inline, because callers append
     * it to query strings. An empty or null array becomes 1 = 0.
     */
    private String getRoleWhere(DaoContext dc, UUID[] roleIds) {
        if (ArrayUtil.isEmpty(roleIds)) {
            return "1 = 0";
        }
        return "FId in ( select FMenuId from TsRoleMenu where FRoleId in (" + StringUtil.join(roleIds, ",", null, "'") + "))";
    }

    @Override
    public DataSet<MenuModel> getItemsForSqlExport(DaoContext dc, UUID unitId) {
        // Ordering by tree serial lists each parent before its children, since a prefix sorts
        // first.
        String sql = " select * from TsMenu where FPageId in (select FId from TsPage where FUnitId = ?) order by FTreeSerial";
        return getExecutor().getDataSet(MenuModel.class, sql, unitId);
    }

    @Override
    public List<UUID> getRoleMenuIds(DaoContext dc, UUID roleId) {
        String sql = "select FMenuId from TsRoleMenu where FRoleId = ?";
        return getExecutor().getUuidList(sql, roleId);
    }

    @Override
    public void setRoleMenus(DaoContext dc, UUID roleId, UUID[] menuIds) {
        Executor exec = getExecutor();
        // Replaces the role's grants: existing rows are deleted, then one row per id is
        // batch-inserted. menuIds must be non-null, and an empty array just clears the grants.
        String sql = "delete from TsRoleMenu where FRoleId = ?";
        exec.execute(sql, roleId);
        if (menuIds.length > 0) {
            sql = "insert into TsRoleMenu (FRoleId, FMenuId) values (?, ?)";
            Object[][] args = new Object[menuIds.length][];
            for (int i = 0; i < menuIds.length; i++) {
                args[i] = new Object[]{roleId, menuIds[i]};
            }
            exec.executeBatch(sql, args);
        }

        // 删除该角色已无权限的工作台菜单
        sql = "delete from TsWorkbench where FRoleId=? and FMenuId not in (select FMenuId from TsRoleMenu where FRoleId=?)";
        // Runs after the insert so the role's workbench keeps only menus the role is still
        // granted.
        exec.execute(sql, roleId, roleId);
    }

    @Override
    public void setRoleWorkbenchMenus(DaoContext dc, UUID roleId, UUID[] menuIds) {
        Executor exec = getExecutor();
        // Uses the same delete-then-batch replacement as setRoleMenus. Each row gets a fresh
        // random id and FVisible 1.
        String sql = "delete from TsWorkbench where FRoleId = ?";
        exec.execute(sql, roleId);

        if (menuIds.length > 0) {
            sql = "insert into TsWorkbench (FId, FMenuId, FRoleId, FVisible) values (?, ?, ?, ?)";
            Object[][] args = new Object[menuIds.length][];
            for (int i = 0; i < menuIds.length; i++) {
                args[i] = new Object[]{UUID.randomUUID(), menuIds[i], roleId, 1};
            }
            exec.executeBatch(sql, args);
        }
    }

    @Override
    public void setUserWorkbenchMenus(DaoContext dc, UUID userId, UUID[] menuIds) {
        // The set gives fast lookup of the chosen menus when finding deselected role menus.
        Set<UUID> set = new HashSet<>();
        for (UUID menuId : menuIds) {
            set.add(menuId);
        }

        // 用户角色的工作台菜单中，用户未选中的菜单保存为该用户的隐藏菜单
        UUID[] roleIds = UserHome.getDao().getRoleIds(dc, userId);
        String sql;
        List<UUID> hiddenIds = new ArrayList<>();
        if (!ArrayUtil.isEmpty(roleIds)) {
            // Reads the menus on the workbenches of any of the user's roles, skipping ids missing
            // from TsMenu. Each one not in the selection becomes hidden.
            sql = " select FMenuId from TsWorkbench where FMenuId in (select FId from TsMenu) and FRoleId in (" + StringUtil.join("?", roleIds.length, ",") + ")";
            for (UUID menuId : getExecutor().getUuidList(sql, (Object[]) roleIds)) {
                if (!set.contains(menuId)) {
                    hiddenIds.add(menuId);
                }
            }
        }

        // Clears all of the user's workbench rows, visible and hidden, before rewriting them.
        sql = "delete from TsWorkbench where FUserId = ?";
        getExecutor().execute(sql, userId);

        // Selected menus fill the first menuIds.length slots with FVisible 1, and hidden menus
        // follow with 0. For example, if the roles offer A, B and C and the user selects A and D,
        // then A and D are stored visible and B and C hidden.
        if (menuIds.length > 0 || hiddenIds.size() > 0) {
            sql = "insert into TsWorkbench (FId, FMenuId, FUserId, FVisible) values (?, ?, ?, ?)";
            Object[][] args = new Object[menuIds.length + hiddenIds.size()][];
            for (int i = 0; i < menuIds.length; i++) {
                args[i] = new Object[]{UUID.randomUUID(), menuIds[i], userId, 1};
            }
            for (int i = 0, n = hiddenIds.size(); i < n; i++) {
                args[i + menuIds.length] = new Object[]{UUID.randomUUID(), hiddenIds.get(i), userId, 0};
            }
            getExecutor().executeBatch(sql, args);
        }
    }

    @Override
    public DataSet<Record> getRoleMenus(DaoContext dc) {
        // Returns raw TsRoleMenu rows for every role, while the overload below returns rows for
        // one role.
        return getExecutor().getDataSet("select * from TsRoleMenu");
    }

    @Override
    public DataSet<Record> getRoleMenus(DaoContext dc, UUID roleId) {
        return getExecutor().getDataSet("select * from TsRoleMenu where FRoleId = ?", roleId);
    }
}
