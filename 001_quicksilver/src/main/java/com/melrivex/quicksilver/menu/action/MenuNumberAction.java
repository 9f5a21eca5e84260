/*
 * Adds one operation to the generic menu-number entity actions, which returns numbers for a set of
 * unit ids.
 */
package com.melrivex.quicksilver.menu.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.menu.model.MenuNumberModel;

public interface MenuNumberAction extends EntityAction<MenuNumberModel> {
  DataResult getNumbers(ActionContext ac);
}
