/*
 * Declares the view-item entity action plus one call that returns a view page list as JSON.
 */
package com.melrivex.quicksilver.layout.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.layout.model.ViewItemModel;

/**
 * View Item
 *
 */

public interface ViewItemAction extends EntityAction<ViewItemModel> {

	DataResult getViewPageListJson(ActionContext ac);
}
