/*
 * Declares the menu-tree request operations that sit on top of the generic tree entity actions.
 * These cover tree and module dropdown data, a module text image, role-menu and workbench
 * assignment, and exports. The prepare methods return pages that feed the client, the matching set
 * methods save what comes back, and the export and image methods return files.
 */
package com.melrivex.quicksilver.menu.action;

import com.melrivex.quicksilver.base.action.TreeEntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.menu.model.MenuModel;

public interface MenuAction extends TreeEntityAction<MenuModel> {
  DataResult getTree(ActionContext ac);

  DataResult getModuleDropdownJson(ActionContext ac);

  FileResult getModuleTextImage(ActionContext ac);

  PageResult prepareRoleMenuConfig(ActionContext ac);

  DataResult setRoleMenus(ActionContext ac);

  FileResult exportRoleMenus(ActionContext ac);

  PageResult prepareUserWorkbenchConfig(ActionContext ac);

  PageResult prepareRoleWorkbenchConfig(ActionContext ac);

  DataResult setWorkbenchMenus(ActionContext ac);

  PageResult prepareExport(ActionContext ac);

  FileResult export(ActionContext ac);
}
