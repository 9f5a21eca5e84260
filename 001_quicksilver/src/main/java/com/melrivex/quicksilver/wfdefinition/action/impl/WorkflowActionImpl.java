/*
 * Exposes workflow-level commands. Two of them switch a workflow's status between "Enabled" and
 * "Disabled" through the workflow service. The third exports a workflow's SQL text as a file
 * result.
 */
package com.melrivex.quicksilver.wfdefinition.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.wfdefinition.WorkflowHome;
import com.melrivex.quicksilver.wfdefinition.action.WorkflowAction;
import com.melrivex.quicksilver.wfdefinition.model.WorkflowModel;

import java.util.UUID;

import org.json.JSONObject;

public class WorkflowActionImpl extends EntityActionImpl<WorkflowModel> implements WorkflowAction {

	public WorkflowActionImpl() {
		super(WorkflowHome.UNIT_ID, WorkflowModel.class);
	}

	@Override
	public DataResult enable(ActionContext pContext) {
		ServiceContext sc = pContext.getServiceContext();
		JSONObject args = pContext.getArguments();
		// Unlike the other actions here, workflowId is read with the two-argument getUuid, without
		// passing a null default.
		UUID workflowId = JsonUtil.getUuid(args, "workflowId");

		// Enable and disable differ only in this status string, and both return no data to the
		// client.
		WorkflowHome.getService().setStatus(sc, workflowId, "Enabled");
		return null;
	}

	@Override
	public DataResult disable(ActionContext pContext) {
		ServiceContext sc = pContext.getServiceContext();
		JSONObject args = pContext.getArguments();
		UUID workflowId = JsonUtil.getUuid(args, "workflowId");

		WorkflowHome.getService().setStatus(sc, workflowId, "Disabled");
		return null;
	}

	@Override
	public FileResult export(ActionContext pContext) {
		ServiceContext sc = pContext.getServiceContext();
		JSONObject args = pContext.getArguments();
		UUID workflowId = JsonUtil.getUuid(args, "workflowId");

		String sql = WorkflowHome.getService().getSqlText(sc, workflowId);
		// The service's SQL text becomes the file content under the fixed name Workflow.sql,
		// whichever workflow is exported.
		return new FileResult("Workflow.sql", sql);
	}

}
