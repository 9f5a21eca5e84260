/*
 * Entity actions for ToolSubItemModel, with nothing beyond the generic ones.
 */
package com.melrivex.quicksilver.page.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.page.model.ToolSubItemModel;

public interface ToolSubItemAction extends EntityAction<ToolSubItemModel> {

}
