/*
 * Entity actions for parameter definitions, adding an export of the definitions as an SQL file
 * download.
 */
package com.melrivex.quicksilver.parameter.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.parameter.model.ParameterDefinitionModel;

public interface ParameterDefinitionAction extends EntityAction<ParameterDefinitionModel>
{
    FileResult exportSql(ActionContext ac);
}
