/*
 * Declares the action contract for workflow nodes: the inherited entity operations, plus one call
 * that builds a node's configuration page.
 */
package com.melrivex.quicksilver.wfdefinition.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.wfdefinition.model.WfNodeModel;

public interface WfNodeAction extends EntityAction<WfNodeModel> {

	public PageResult prepareConfig(ActionContext pContext);

}
