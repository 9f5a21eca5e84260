/*
 * Adds one operation to the generic mobile menu tree actions, which returns the menu items for the
 * caller.
 */
package com.melrivex.quicksilver.menu.action;

import com.melrivex.quicksilver.base.action.TreeEntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.menu.model.MobileMenuModel;

public interface MobileMenuAction extends TreeEntityAction<MobileMenuModel> {
  DataResult prepareMenu(ActionContext ac);
}
