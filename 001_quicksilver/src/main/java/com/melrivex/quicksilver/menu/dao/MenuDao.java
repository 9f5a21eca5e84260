/*
 * Declares menu data access on top of the generic tree DAO: lookup and existence checks by code,
 * license flagging, deleting by page, role grants, and per-user and per-role workbench menus.
 * MenuDaoImpl implements each method against TsMenu, TsRoleMenu and TsWorkbench.
 */
package com.melrivex.quicksilver.menu.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.dao.TreeEntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.menu.model.MenuModel;

import java.util.List;
import java.util.UUID;

public interface MenuDao extends TreeEntityDao<MenuModel> {
    /**
     * The ids passed are the unlicensed ones. A null or empty array marks every menu licensed.
     */
    void setLicenseStatus(DaoContext dc, UUID[] menuIdsNotLicensed);

    MenuModel getItem(DaoContext dc, String code);

    DataSet<MenuModel> getItemsForSqlExport(DaoContext dc, UUID unitId);

    boolean exists(DaoContext dc, String code);

    void deleteByPage(DaoContext dc, UUID pageId);

    DataSet<MenuModel> getWorkbenchItems(DaoContext dc, UUID userId, UUID[] roleIds);

    DataSet<MenuModel> getSubMenus(DaoContext dc, UUID menuId, UUID[] roleIds);

    /**
     * Runs caller-supplied SQL on a named data source instead of building the query itself.
     */
    DataSet<MenuModel> getSubMenus(DaoContext dc, String dataSource, String sql, Object... args);

    List<UUID> getRoleMenuIds(DaoContext dc, UUID roleId);

    void setRoleMenus(DaoContext dc, UUID roleId, UUID[] menuIds);

    void setUserWorkbenchMenus(DaoContext dc, UUID userId, UUID[] menuIds);

    void setRoleWorkbenchMenus(DaoContext dc, UUID roleId, UUID[] menuIds);

    DataSet<Record> getRoleMenus(DaoContext dc);

    DataSet<Record> getRoleMenus(DaoContext dc, UUID roleId);
}
