/*
 * Handles the pages and writes for a workflow version: the chart page, the version configuration
 * page, saving a version with its nodes, lines and events, and marking a version active. Reads go
 * through the DAOs to resolve ids and through the form, list and version services to build the
 * client JSON. A save hands the whole graph to the version service in one call. It can then
 * activate the saved version using the id that the save returns.
 */
package com.melrivex.quicksilver.wfdefinition.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.FormHome;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.wfdefinition.WfEventHome;
import com.melrivex.quicksilver.wfdefinition.WfVersionHome;
import com.melrivex.quicksilver.wfdefinition.WorkflowHome;
import com.melrivex.quicksilver.wfdefinition.action.WfVersionAction;
import com.melrivex.quicksilver.wfdefinition.model.WfEventModel;
import com.melrivex.quicksilver.wfdefinition.model.WfLineModel;
import com.melrivex.quicksilver.wfdefinition.model.WfNodeModel;
import com.melrivex.quicksilver.wfdefinition.model.WfVersionModel;
import com.melrivex.quicksilver.wfdefinition.model.WorkflowModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class WfVersionActionImpl extends EntityActionImpl<WfVersionModel> implements WfVersionAction {

	public WfVersionActionImpl() {
		super(WfVersionHome.UNIT_ID, WfVersionModel.class);
	}

	@Override
	public PageResult prepareChart(ActionContext pContext) {
		ServiceContext sc = pContext.getServiceContext();
		DaoContext dc = pContext.getDaoContext();
		JSONObject args = pContext.getArguments();
		// The workflow id is read from masterEntityId and the version id from entityId. Either one
		// may be absent.
		UUID workflowId = JsonUtil.getUuid(args, "masterEntityId", null);
		UUID versionId = JsonUtil.getUuid(args, "entityId", null);

		PageResult result = new PageResult();
		result.putClientValue("versionId", versionId);
		// When a version id is given, the version's stored workflow id replaces the one from the
		// arguments, so the chart always belongs to that version's own workflow.
		if (versionId != null) {
			workflowId = WfVersionHome.getDao().getItem(dc, versionId).getWorkflowId();
		}
		// With neither id present, workflowId is still null at this point and is passed to the
		// lookup as null.
		WorkflowModel workflow = WorkflowHome.getDao().getItem(dc, workflowId);
		result.putClientValue("workflowId", workflowId);
		result.putClientValue("unitId", workflow.getUnitId());
		// versionId may be null here. The service receives both ids to build the chart JSON.
		result.putAllClientValue(WfVersionHome.getService().getChartJson(sc, workflowId, versionId));
		return result;
	}

	@Override
	public PageResult prepareConfig(ActionContext pContext) {
		ServiceContext sc = pContext.getServiceContext();
		// The DAO context comes from the service context here, whereas prepareChart reads it from
		// the action context.
		DaoContext dc = sc.getDaoContext();
		JSONObject args = pContext.getArguments();
		JSONObject notice = JsonUtil.getJsonObject(args, "notice", null);
		WfVersionModel version = JsonUtil.getObject(args, "basic", null, WfVersionModel.class);

		// The basic form is the version unit's default form, while the event list title comes from
		// the event unit's default list.
		UUID formId = FormHome.getDao().getDefaultFormId(dc, WfVersionHome.UNIT_ID);
		UUID eventListId = ListHome.getDao().getDefaultListId(dc, WfEventHome.UNIT_ID);
		PageResult result = new PageResult();
		result.putClientValue("basicFormJson",
				FormHome.getService().getJson(sc, formId, null, version));
		result.putClientValue("eventListTitle",
				ListHome.getService().getTitleJson(sc, eventListId));
		// The notice from the client, which may be null, goes through the version service before
		// it is returned. The default notices are sent alongside it.
		result.putClientValue("notice",
				WfVersionHome.getService().fillNoticeData(sc, notice));
		result.putClientValue("defaultNotices",
				WfVersionHome.getService().getDefaultNotices(sc));
		return result;
	}

	@Override
	public DataResult save(ActionContext pContext) {
		ServiceContext sc = pContext.getServiceContext();
		JSONObject args = pContext.getArguments();
		UUID workflowId = JsonUtil.getUuid(args, "workflowId", null);
		UUID versionId = JsonUtil.getUuid(args, "versionId", null);
		// setActive defaults to false, so this action activates the saved version only when the
		// client asks for it.
		boolean setActive = JsonUtil.getBoolean(args, "setActive", false);
		// The version model is used right below without a null check, so the request must carry a
		// "basic" object.
		WfVersionModel version = JsonUtil.getObject(args, "basic", WfVersionModel.class);
		JSONArray relevantData = JsonUtil.getJsonArray(args, "relevantData", false);
		JSONObject notice = JsonUtil.getJsonObject(args, "notice", null);
		WfNodeModel[] nodes = JsonUtil.getObjectArray(args, "nodes", WfNodeModel.class);
		WfLineModel[] lines = JsonUtil.getObjectArray(args, "lines", WfLineModel.class);
		WfEventModel[] events = JsonUtil.getObjectArray(args, "events", false, WfEventModel.class);

		// The workflow id, notice and relevant data arrive as separate arguments, not inside
		// "basic". They are copied onto the model before the save.
		version.setWorkflowId(workflowId);
		version.setNotice(notice);
		version.setRelevantData(relevantData);
		// The returned id replaces the argument, so a null versionId from the client becomes
		// whatever id the service returns. Activation and the result both use that id.
		versionId = WfVersionHome.getService().save(sc,
				workflowId, versionId, version, nodes, lines, events);
		// Activation runs after the save, so it acts on the version id the save just returned.
		if (setActive) {
			WfVersionHome.getService().setActive(sc, versionId);
		}
		DataResult result = new DataResult();
		result.put("versionId", versionId);
		return result;
	}

	@Override
	public DataResult setActive(ActionContext pContext) {
		ServiceContext sc = pContext.getServiceContext();
		JSONObject args = pContext.getArguments();
		UUID versionId = JsonUtil.getUuid(args, "versionId", null);
		WfVersionHome.getService().setActive(sc, versionId);
		// No DataResult is built; the effect of this call is the activation done by the version
		// service.
		return null;
	}

}
