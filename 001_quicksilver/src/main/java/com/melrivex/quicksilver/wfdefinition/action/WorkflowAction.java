/*
 * Declares the action contract for workflows: the inherited entity operations, plus commands that
 * enable or disable a workflow and one that exports it as a file.
 */
package com.melrivex.quicksilver.wfdefinition.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.wfdefinition.model.WorkflowModel;

public interface WorkflowAction extends EntityAction<WorkflowModel> {

	public DataResult enable(ActionContext pContext);

	public DataResult disable(ActionContext pContext);

	public FileResult export(ActionContext pContext);

}
