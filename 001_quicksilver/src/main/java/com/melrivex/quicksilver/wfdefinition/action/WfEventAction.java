/*
 * Declares the action contract for workflow events: the inherited entity operations, plus one call
 * that builds an event's configuration page.
 */
package com.melrivex.quicksilver.wfdefinition.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.wfdefinition.model.WfEventModel;

public interface WfEventAction extends EntityAction<WfEventModel> {

	public PageResult prepareConfig(ActionContext pContext);

}
