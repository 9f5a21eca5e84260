/*
 * Action contract for departments: the inherited tree entity actions plus setEnabled, which
 * switches a set of departments on or off.
 */
package com.melrivex.quicksilver.user.action;

import com.melrivex.quicksilver.base.action.TreeEntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.user.model.DepartmentModel;

public interface DepartmentAction extends TreeEntityAction<DepartmentModel> {

    public DataResult setEnabled(ActionContext ac);

}
