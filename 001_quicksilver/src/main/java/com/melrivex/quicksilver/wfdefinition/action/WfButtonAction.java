/*
 * Declares the action contract for workflow buttons: the entity operations inherited from
 * EntityAction, plus one call that builds a button's configuration page.
 */
package com.melrivex.quicksilver.wfdefinition.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.wfdefinition.model.WfButtonModel;

public interface WfButtonAction extends EntityAction<WfButtonModel> {

	public PageResult prepareConfig(ActionContext pContext);

}
