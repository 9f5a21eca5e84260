/*
 * Declares the action contract for workflow versions: the inherited entity operations, plus calls
 * that build the chart page and the configuration page and that mark one version active.
 */
package com.melrivex.quicksilver.wfdefinition.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.wfdefinition.model.WfVersionModel;

public interface WfVersionAction extends EntityAction<WfVersionModel> {

	public PageResult prepareChart(ActionContext pContext);

	public PageResult prepareConfig(ActionContext pContext);

	public DataResult setActive(ActionContext pContext);

}
