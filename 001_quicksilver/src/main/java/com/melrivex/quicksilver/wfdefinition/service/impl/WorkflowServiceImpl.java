/*
 * Manages workflow definition records on top of the generic entity service, and exports one
 * workflow with its whole version tree as SQL text. Create, delete, update and setStatus each
 * clear the "wf_workflow" cache. Create and delete also refresh the unit DAO and clear "qs_unit",
 * then re-read the owning unit and call Registry.initializeUnit when its supportWorkflow flag has
 * changed. The unit hooks build a default approval workflow coded "<unit code>.Audit". It has a
 * version, four nodes, four lines, three buttons and four events.
 */
package com.melrivex.quicksilver.wfdefinition.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.PageDataSet;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.ExportHome;
import com.melrivex.quicksilver.layout.service.ExportService;
import com.melrivex.quicksilver.misc.MiscHome;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.wfdefinition.WfButtonHome;
import com.melrivex.quicksilver.wfdefinition.WfEventHome;
import com.melrivex.quicksilver.wfdefinition.WfLineHome;
import com.melrivex.quicksilver.wfdefinition.WfNodeHome;
import com.melrivex.quicksilver.wfdefinition.WfVersionHome;
import com.melrivex.quicksilver.wfdefinition.WorkflowHome;
import com.melrivex.quicksilver.wfdefinition.model.WfButtonModel;
import com.melrivex.quicksilver.wfdefinition.model.WfEventModel;
import com.melrivex.quicksilver.wfdefinition.model.WfLineModel;
import com.melrivex.quicksilver.wfdefinition.model.WfNodeModel;
import com.melrivex.quicksilver.wfdefinition.model.WfVersionModel;
import com.melrivex.quicksilver.wfdefinition.model.WorkflowModel;
import com.melrivex.quicksilver.wfdefinition.service.WorkflowService;

import java.util.Date;
import java.util.UUID;

public class WorkflowServiceImpl extends EntityServiceImpl<WorkflowModel> implements WorkflowService {
	public WorkflowServiceImpl() {
		// Binds the base service to the workflow unit id and model class.
		super(WorkflowHome.UNIT_ID, WorkflowModel.class);
	}

	@Override
	public String getSqlText(ServiceContext sc, UUID workflowId) {
		// The global SQL export privilege is checked once here, before any reads. After that, the
		// context from notCheckAccess is the one passed to the export calls.
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.SQL_EXPORT);
		DaoContext dc = sc.getDaoContext();
		ExportService exportService = ExportHome.getService();
		sc = sc.notCheckAccess();
		StringBuilder sb = new StringBuilder();
		// Fetches the single workflow row by id. Its SQL comes first in the output, followed by a
		// newline.
		DataSet<?> ds = WorkflowHome.getDao().getItems(dc, null, "FId = ?", null, workflowId);
		sb.append(exportService.getSqlText(sc, WorkflowHome.UNIT_ID, ds)).append("\n");

		String where = "FWorkflowId = ?";
		String[] order = new String[] { "FVersion" };
		DataSet<WfVersionModel> versions = WfVersionHome.getDao().getItems(dc, null, where, order, workflowId);
		// With a page size of 1, each page holds exactly one version in FVersion order, so
		// pds.get(0) is the current version. For example, three versions give three passes, and
		// the loop stops when pageNext leaves an empty page. A workflow with no versions returns
		// only the workflow SQL.
		PageDataSet<WfVersionModel> pds = PageDataSet.create(versions, 1).pageFirst();
		while (!pds.isEmpty()) {
			// Passing the page exports only the current version row, not all versions at once.
			sb.append(exportService.getSqlText(sc, WfVersionHome.UNIT_ID, pds));
			UUID versionId = pds.get(0).getId();
			where = "FVersionId = ?";
			order = new String[] { "FCode" };
			DataSet<WfNodeModel> nodes = WfNodeHome.getDao().getItems(dc, null, where, order, versionId);
			sb.append(exportService.getSqlText(sc, WfNodeHome.UNIT_ID, nodes));

			// Reuses the node filter and order, so lines are selected by FVersionId and sorted by
			// FCode.
			DataSet<WfLineModel> lines = WfLineHome.getDao().getItems(dc, null, where, order, versionId);
			sb.append(exportService.getSqlText(sc, WfLineHome.UNIT_ID, lines));

			where = "FNodeId in (select FId from TwNode where FVersionId = ?)";
			order = new String[] { "FNodeId", "FIndex" };
			DataSet<WfButtonModel> buttons = WfButtonHome.getDao().getItems(dc, null, where, order, versionId);
			sb.append(exportService.getSqlText(sc, WfButtonHome.UNIT_ID, buttons));

			where = "FVersionId = ?";
			order = new String[] { "FNodeId", "FIndex" };
			DataSet<WfEventModel> events = WfEventHome.getDao().getItems(dc, null, where, order, versionId);
			sb.append(exportService.getSqlText(sc, WfEventHome.UNIT_ID, events));

			// A blank line separates the output of one version from the next.
			sb.append("\n");
			pds.pageNext();
		}
		return sb.toString();
	}

	@Override
	public UUID create(ServiceContext sc, WorkflowModel entity) {
		DaoContext dc = sc.getDaoContext();
		UUID unitId = entity.getUnitId();
		// The unit is read before the insert so that its supportWorkflow flag can be compared
		// before and after.
		UnitModel oldUnit = UnitHome.getDao().getItem(dc, unitId);
		UUID workflowId = super.create(sc, entity);
		// The unit DAO is refreshed and the caches cleared before re-reading the unit. This keeps
		// the comparison from being made against stale unit data.
		UnitHome.getDao().refresh(dc);
		CacheHome.getCache("wf_workflow").clear();
		CacheHome.getCache("qs_unit").clear();
		UnitModel newUnit = UnitHome.getDao().getItem(dc, unitId);
		// The unit's initialization is redone only when the flag actually flips.
		if (newUnit.supportWorkflow() != oldUnit.supportWorkflow()) {
			Registry.initializeUnit(unitId);
		}
		return workflowId;
	}

	@Override
	public void delete(ServiceContext sc, UUID entityId) {
		DaoContext dc = sc.getDaoContext();
		// The owning unit id must be read while the workflow row still exists.
		UUID unitId = WorkflowHome.getDao().getItem(dc, entityId).getUnitId();
		UnitModel oldUnit = UnitHome.getDao().getItem(dc, unitId);
		super.delete(sc, entityId);
		UnitHome.getDao().refresh(dc);
		CacheHome.getCache("wf_workflow").clear();
		CacheHome.getCache("qs_unit").clear();
		UnitModel newUnit = UnitHome.getDao().getItem(dc, unitId);
		if (newUnit.supportWorkflow() != oldUnit.supportWorkflow()) {
			Registry.initializeUnit(unitId);
		}
	}

	@Override
	public void update(ServiceContext sc, UUID entityId, WorkflowModel entity) {
		// Only the workflow cache is cleared here. An update does not re-check the unit's workflow
		// support.
		super.update(sc, entityId, entity);
		CacheHome.getCache("wf_workflow").clear();
	}

	@Override
	public void setStatus(ServiceContext sc, UUID workflowId, String status) {
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.WORKFLOW_DESIGN);
		DaoContext dc = sc.getDaoContext();
		// Setting "Enabled" requires an active version. Any other status is written without that
		// check. A null status throws at equals.
		if (status.equals("Enabled")
				&& WfVersionHome.getDao().getActiveItem(dc, workflowId) == null)
			throw new BusinessException("Wf.Workflow.CannotEnable");
		// Only the status is set on the model passed to the DAO update.
		WorkflowModel workflow = new WorkflowModel();
		workflow.setStatus(status);
		WorkflowHome.getDao().update(dc, workflowId, workflow);
		CacheHome.getCache("wf_workflow").clear();
	}

	@Override
	protected void validate(ServiceContext sc, UUID entityId, WorkflowModel model) {
		super.validate(sc, entityId, model);
		DaoContext dc = sc.getDaoContext();
		// Asks MiscHome whether TwWorkflow holds the model's FCode, also passing FId and entityId.
		// A true result rejects the save with Wf.Workflow.CodeExist.
		if (MiscHome.getDao().exists(dc, null, "TwWorkflow", "FId", entityId,
				"FCode", model.getCode()))
			throw new BusinessException("Wf.Workflow.CodeExist");
	}

	@Override
	public void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit) {
		if (unit.supportWorkflow()) {
			DaoContext dc = sc.getDaoContext();
			// For example, a unit coded "Order" gets the default workflow "Order.Audit". An
			// existing workflow with that code makes unit creation fail rather than be reused.
			String workflowCode = unit.getCode() + ".Audit";
			if (WorkflowHome.getDao().optItem(dc, workflowCode) != null)
				throw new BusinessException("Qs.Unit.DefaultWorkflowExist", workflowCode);
			createDefaultWorkflow(sc, unit);
		}
	}

	@Override
	public void processOnEntityUnitUpdate(ServiceContext sc, UnitModel oldUnit, UnitModel newUnit) {
		// Acts only when workflow support is switched on, not when it stays on or is switched off.
		if (newUnit.supportWorkflow() && !oldUnit.supportWorkflow()) {
			DaoContext dc = sc.getDaoContext();
			String workflowCode = newUnit.getCode() + ".Audit";
			WorkflowModel model = WorkflowHome.getDao().optItem(dc, workflowCode);
			if (model == null)
				createDefaultWorkflow(sc, newUnit);
			else if (!oldUnit.getId().equals(model.getUnitId()))
				throw new BusinessException("Qs.Unit.WorkflowUnitNotMatch", workflowCode, newUnit.getName());
		}
	}

	/**
	 * Builds the default flow Start → Audit → End, with a Back node that loops back to Audit.
	 * Lines link nodes by code, while buttons and events link by node id, so the insert ids of the
	 * Audit, Back and End nodes are kept.
	 */
	private void createDefaultWorkflow(ServiceContext sc, UnitModel unit) {
		DaoContext dc = sc.getDaoContext();

		Date now = new Date();
		WorkflowModel workflow = new WorkflowModel();
		workflow.setName(TextResourceHome.formatByIndex("Wf.DefaultWorkflowName", unit.getName()));
		workflow.setCode(unit.getCode() + ".Audit");
		workflow.setStatus("Enabled");
		workflow.setSupportUnit(true);
		workflow.setUnitId(unit.getId());
		workflow.setCreateTime(now);
		workflow.setUpdateTime(now);
		// Inserted through the DAO, so this class's create override, with its cache clearing and
		// unit re-initialization, is not run here.
		UUID workflowId = WorkflowHome.getDao().insert(dc, workflow);

		WfVersionModel version = new WfVersionModel();
		version.setWorkflowId(workflowId);
		version.setVersion(1);
		version.setStatus("Active");
		version.setReleaseTime(new Date());
		// The version goes through its service's create rather than a DAO insert, and its id
		// parents every node, line and event below.
		UUID versionId = WfVersionHome.getService().create(sc, version);

		WfNodeModel node = new WfNodeModel();
		node.setVersionId(versionId);
		// X/Y are designer grid positions: Start (2,6), Audit (6,6) and End (10,6) sit on one row,
		// and Back (6,2) sits above Audit.
		node.setX(2);
		node.setY(6);
		node.setType("Start");
		node.setCode("Start");
		node.setName(TextResourceHome.getText("Wf.Node.Name.Start"));
		WfNodeHome.getDao().insert(dc, node);

		node = new WfNodeModel();
		node.setVersionId(versionId);
		node.setX(6);
		node.setY(6);
		node.setType("Manual");
		node.setCode("Audit");
		node.setName(TextResourceHome.getText("Wf.Node.Name.Audit"));
		node.setJoinMode("Single");
		node.setParticipant("{source:\"Initiator\"}");
		node.setAutoCompleteMode("None");
		node.setDeputeMode("DefaultHours");
		node.setUrlType("EntityInfo");
		UUID auditNodeId = WfNodeHome.getDao().insert(dc, node);

		node = new WfNodeModel();
		node.setVersionId(versionId);
		node.setX(6);
		node.setY(2);
		node.setType("Manual");
		node.setCode("Back");
		node.setName(TextResourceHome.getText("Wf.Node.Name.Back"));
		node.setJoinMode("Single");
		node.setParticipant("{source:\"Initiator\"}");
		node.setAutoCompleteMode("None");
		node.setDeputeMode("DefaultHours");
		node.setUrlType("EntityInfo");
		UUID backNodeId = WfNodeHome.getDao().insert(dc, node);

		node = new WfNodeModel();
		node.setVersionId(versionId);
		node.setX(10);
		node.setY(6);
		node.setType("End");
		node.setCode("End");
		node.setName(TextResourceHome.getText("Wf.Node.Name.End"));
		node.setJoinMode("Single");
		UUID endNodeId = WfNodeHome.getDao().insert(dc, node);

		WfLineModel line = new WfLineModel();
		line.setVersionId(versionId);
		line.setCode("LINE-1");
		line.setFrom("Start");
		line.setTo("Audit");
		// The unconditional default line carries the flow from Start to Audit.
		line.setDefault(true);
		WfLineHome.getDao().insert(dc, line);

		line = new WfLineModel();
		line.setVersionId(versionId);
		line.setCode("LINE-2");
		line.setFrom("Audit");
		line.setTo("End");
		line.setDefault(false);
		line.setConditionType("JavaScript");
		// The Agree condition routes to End. LINE-3 routes to Back when AuditResult is "Back".
		line.setCondition("${AuditResult} == \"Agree\"");
		line.setName(TextResourceHome.getText("Wf.Line.Name.Agree"));
		WfLineHome.getDao().insert(dc, line);

		line = new WfLineModel();
		line.setVersionId(versionId);
		line.setCode("LINE-3");
		line.setFrom("Audit");
		line.setTo("Back");
		line.setDefault(false);
		line.setConditionType("JavaScript");
		line.setCondition("${AuditResult} == \"Back\"");
		line.setName(TextResourceHome.getText("Wf.Line.Name.Back"));
		WfLineHome.getDao().insert(dc, line);

		line = new WfLineModel();
		line.setVersionId(versionId);
		line.setCode("LINE-4");
		line.setFrom("Back");
		line.setTo("Audit");
		line.setDefault(true);
		// LINE-4 returns from Back to Audit by default, drawn through one bend point.
		line.setRoutes("[" + "{x:241,y:145}]");
		WfLineHome.getDao().insert(dc, line);

		// The Agree (index 1) and Back (index 2) buttons belong to the Audit node. The Submit
		// button below belongs to the Back node.
		WfButtonModel button = new WfButtonModel();
		button.setNodeId(auditNodeId);
		button.setCode("Agree");
		button.setIcon("quicksilver/image/16/Ok.png");
		button.setName(TextResourceHome.getText("Wf.Button.Name.Agree"));
		button.setType("Button");
		button.setHandleType("Default");
		button.setIndex(1);
		WfButtonHome.getDao().insert(dc, button);

		button = new WfButtonModel();
		button.setNodeId(auditNodeId);
		button.setCode("Back");
		button.setIcon("quicksilver/image/16/Back.png");
		button.setName(TextResourceHome.getText("Wf.Button.Name.Back"));
		button.setType("Button");
		button.setHandleType("Default");
		button.setIndex(2);
		WfButtonHome.getDao().insert(dc, button);

		button = new WfButtonModel();
		button.setNodeId(backNodeId);
		button.setCode("Submit");
		button.setIcon("quicksilver/image/16/Submit.png");
		button.setName(TextResourceHome.getText("Wf.Button.Name.Submit"));
		button.setType("Button");
		button.setHandleType("Default");
		button.setIndex(1);
		WfButtonHome.getDao().insert(dc, button);

		// This event has no node, so it applies to the whole process and resets the entity's
		// FStatus to New when the process terminates.
		WfEventModel event = new WfEventModel();
		event.setVersionId(versionId);
		event.setOccasion("OnProcessTerminateAfter");
		event.setHandleType("UpdateEntity");
		event.setContent("{FStatus:\"New\"}");
		event.setIndex(1);
		WfEventHome.getDao().insert(dc, event);

		// The node events set FStatus to Auditing when an Audit activity is created, Back when a
		// Back activity is created, and Audited when the End activity finishes.
		event = new WfEventModel();
		event.setVersionId(versionId);
		event.setNodeId(auditNodeId);
		event.setOccasion("OnActivityCreateAfter");
		event.setHandleType("UpdateEntity");
		event.setContent("{FStatus:\"Auditing\"}");
		event.setIndex(1);
		WfEventHome.getDao().insert(dc, event);

		event = new WfEventModel();
		event.setVersionId(versionId);
		event.setNodeId(backNodeId);
		event.setOccasion("OnActivityCreateAfter");
		event.setHandleType("UpdateEntity");
		event.setContent("{FStatus:\"Back\"}");
		event.setIndex(1);
		WfEventHome.getDao().insert(dc, event);

		event = new WfEventModel();
		event.setVersionId(versionId);
		event.setNodeId(endNodeId);
		event.setOccasion("OnActivityFinishAfter");
		event.setHandleType("UpdateEntity");
		event.setContent("{FStatus:\"Audited\"}");
		event.setIndex(1);
		WfEventHome.getDao().insert(dc, event);
	}
}
