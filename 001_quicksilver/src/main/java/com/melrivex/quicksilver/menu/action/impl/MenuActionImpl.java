/*
 * Serves menu requests by reading arguments from the action context's JSON and handing them, with
 * the service or DAO context, to the shared service and DAO in MenuHome. It then wraps each answer
 * as a data, page or file result. Listing and basic entity handling come from the tree base class,
 * built with the menu unit id, and getListWhere narrows its list filter by tree level. The config
 * pages send an id, an isUser flag and tree JSON to the client, under the same keys that
 * setRoleMenus and setWorkbenchMenus read back. MenuHome's service and DAO must be set before any
 * request arrives.
 */
package com.melrivex.quicksilver.menu.action.impl;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.quicksilver.base.action.impl.TreeEntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.ExportHome;
import com.melrivex.quicksilver.menu.MenuHome;
import com.melrivex.quicksilver.menu.action.MenuAction;
import com.melrivex.quicksilver.menu.dao.MenuDao;
import com.melrivex.quicksilver.menu.model.MenuModel;
import com.melrivex.quicksilver.menu.service.MenuService;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuActionImpl extends TreeEntityActionImpl<MenuModel> implements MenuAction {
  public MenuActionImpl() {
    super(MenuHome.UNIT_ID, MenuModel.class);
  }

  @Override
  public DataResult getTree(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    JSONObject args = ac.getArguments();
    // A parentId argument picks the subtree whose menu JSON the service returns, wrapped under the
    // "data" key.
    UUID parentId = JsonUtil.getUuid(args, "parentId");
    JSONArray data = MenuHome.getService().getMenuJson(sc, parentId);
    return new DataResult().put("data", data);
  }

  /**
   * Adds a tree-level condition to the inherited list filter. For example, level 2 joins "<level
   * field> = ?" bound to Integer 2, where the field name is taken from the menu unit's record.
   */
  @Override
  protected ParamSql getListWhere(ActionContext ac) {
    JSONObject args = ac.getArguments();
    int level = JsonUtil.getInt(args, "level", 0);
    ParamSql where = super.getListWhere(ac);
    // A missing level defaults to 0, so level 0 or any negative value leaves the base filter
    // unchanged and skips the unit lookup.
    if (level > 0) {
      DaoContext dc = ac.getDaoContext();
      // The level column name comes from the unit record for this action's unit id, so the
      // condition follows that record's configuration.
      final UnitModel unit = UnitHome.getDao().getItem(dc, getUnitId());
      where =
          SqlUtil.join(new ParamSql[] {where,
              new ParamSql(unit.getTreeLevelField() + " = ?", new Object[] {Integer.valueOf(level)})});
    }
    return where;
  }

  @Override
  public DataResult getModuleDropdownJson(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    JSONArray json = MenuHome.getService().getModuleDropdownJson(sc);
    return new DataResult().put("data", json);
  }

  @Override
  public PageResult prepareRoleMenuConfig(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    JSONObject args = ac.getArguments();
    UUID roleId = JsonUtil.getUuid(args, "masterEntityId");
    MenuService service = MenuHome.getService();
    PageResult result = new PageResult();
    // The role id is sent back under "roleId", which is the key setRoleMenus reads when the tree
    // is saved.
    result.putClientValue("roleId", roleId);
    result.putClientValue("treeJson", service.getRoleMenuConfigJson(sc, roleId));
    return result;
  }

  @Override
  public DataResult setRoleMenus(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    JSONObject args = ac.getArguments();
    UUID roleId = JsonUtil.getUuid(args, "roleId");
    UUID[] menuIds = JsonUtil.getUuidArray(args, "menuIds");
    MenuHome.getService().setRoleMenus(sc, roleId, menuIds);
    // Returns null instead of a DataResult, so callers get no payload after the save.
    return null;
  }

  @Override
  public FileResult exportRoleMenus(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    DaoContext dc = ac.getDaoContext();
    JSONObject args = ac.getArguments();
    // The role id is optional here. When it is absent, the DAO overload that takes no role
    // supplies the rows, and otherwise only that role's rows are read.
    UUID roleId = JsonUtil.getUuid(args, "roleId", null);
    MenuDao dao = MenuHome.getDao();
    DataSet<Record> ds = roleId == null ? dao.getRoleMenus(dc) : dao.getRoleMenus(dc, roleId);
    // The rows are turned into SQL text for the "TsRoleMenu" table by the export service and
    // returned as RoleMenu.sql.
    String content = ExportHome.getService().getSqlText(sc, "TsRoleMenu", ds);
    return new FileResult("RoleMenu.sql", content);
  }

  @Override
  public PageResult prepareUserWorkbenchConfig(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    JSONObject args = ac.getArguments();
    // Without a masterEntityId, the id falls back to the current user from the service context, so
    // the page configures the caller's own workbench.
    UUID userId = JsonUtil.getUuid(args, "masterEntityId", sc.getUserId());
    MenuService service = MenuHome.getService();
    PageResult result = new PageResult();
    result.putClientValue("entityId", userId);
    // isUser true here and false in prepareRoleWorkbenchConfig tells setWorkbenchMenus whether
    // entityId names a user or a role.
    result.putClientValue("isUser", true);
    result.putClientValue("treeJson", service.getUserWorkbenchConfigJson(sc, userId));
    return result;
  }

  @Override
  public PageResult prepareRoleWorkbenchConfig(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    JSONObject args = ac.getArguments();
    // Unlike the user variant, a missing masterEntityId gives a null role id, which is passed to
    // the service as it is.
    UUID roleId = JsonUtil.getUuid(args, "masterEntityId", null);
    MenuService service = MenuHome.getService();
    PageResult result = new PageResult();
    result.putClientValue("entityId", roleId);
    result.putClientValue("isUser", false);
    result.putClientValue("treeJson", service.getRoleWorkbenchConfigJson(sc, roleId));
    return result;
  }

  @Override
  public DataResult setWorkbenchMenus(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    JSONObject args = ac.getArguments();
    UUID entityId = JsonUtil.getUuid(args, "entityId");
    // entityId and isUser are the client values that one of the two workbench config pages placed
    // on the page.
    boolean isUser = JsonUtil.getBoolean(args, "isUser");
    UUID[] menuIds = JsonUtil.getUuidArray(args, "menuIds");
    MenuHome.getService().setWorkbenchMenus(sc, entityId, isUser, menuIds);
    return null;
  }

  @Override
  public FileResult export(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    JSONObject args = ac.getArguments();
    // menuIds lists the menus whose SQL text the service builds. prepareExport supplies the tree
    // JSON that the export page works from.
    UUID[] menuIds = JsonUtil.getUuidArray(args, "menuIds");

    String sql = MenuHome.getService().getSqlText(sc, menuIds);

    return new FileResult("Menu.sql", sql);
  }

  @Override
  public PageResult prepareExport(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();

    JSONArray treeJson = MenuHome.getService().getTreeJsonForExport(sc);

    return new PageResult().putClientValue("treeJson", treeJson);
  }

  @Override
  public FileResult getModuleTextImage(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();

    JSONObject args = ac.getArguments();

    UUID moduleId = JsonUtil.getUuid(args, "moduleId");

    byte[] bytes = MenuHome.getService().getModuleTextImageBytes(sc, moduleId);

    // The file name is the module UUID followed by ".png". For example, a moduleId of the form
    // xxxxxxxx-… gives "xxxxxxxx-….png".
    FileResult result = new FileResult(moduleId + ".png", bytes);

    // The download flag is turned off so the image bytes are returned for display rather than as a
    // download.
    result.setDownload(false);

    return result;
  }
}
