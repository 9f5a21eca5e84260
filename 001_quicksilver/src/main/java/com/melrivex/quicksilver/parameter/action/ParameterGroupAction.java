/*
 * Tree entity actions for parameter groups, adding a call that returns groups as dropdown data for
 * a requested level.
 */
package com.melrivex.quicksilver.parameter.action;

import com.melrivex.quicksilver.base.action.TreeEntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.parameter.model.ParameterGroupModel;

public interface ParameterGroupAction extends TreeEntityAction<ParameterGroupModel>
{
    DataResult getDropdownJson(ActionContext ac);
}
