/*
 * Request actions for the parameter page: building the edit page, saving user or system values,
 * and exporting system parameters as an SQL file.
 */
package com.melrivex.quicksilver.parameter.action;

import com.melrivex.quicksilver.base.action.BaseAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;

public interface ParameterAction extends BaseAction
{
    PageResult prepareConfig(ActionContext ac);

    DataResult save(ActionContext ac);

    FileResult exportSql(ActionContext ac);
}
