/*
 * Declares the action contract for workflow lines: the inherited entity operations, plus one call
 * that builds a line's configuration page.
 */
package com.melrivex.quicksilver.wfdefinition.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.wfdefinition.model.WfLineModel;

public interface WfLineAction extends EntityAction<WfLineModel> {

	public PageResult prepareConfig(ActionContext pContext);

}
