/*
 * Exposes work-item operations to client actions: a homepage to-do list, finishing a work item,
 * handling information, drawing, transferring, cloning and preparing a submit dialog. Most methods
 * read their arguments from the action's JSON and hand them to the work-item service. finish is
 * the exception. Within one transaction it fires the entity's "Before" event, may save a submitted
 * form, lets the service finish the item, and then fires the "After" event. It then reports any
 * instant activity that the step created.
 */
package com.melrivex.quicksilver.wfinstance.action.impl;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.PageDataSet;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.homepage.HomepageItemHome;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.log.BusinessLogHome;
import com.melrivex.quicksilver.operation.EntityEventHome;
import com.melrivex.quicksilver.operation.service.EntityEventService;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.wfdefinition.WfButtonHome;
import com.melrivex.quicksilver.wfdefinition.WfNodeHome;
import com.melrivex.quicksilver.wfdefinition.model.WfButtonModel;
import com.melrivex.quicksilver.wfdefinition.model.WfNodeModel;
import com.melrivex.quicksilver.wfinstance.WfActivityHome;
import com.melrivex.quicksilver.wfinstance.WfProcessHome;
import com.melrivex.quicksilver.wfinstance.WorkItemHome;
import com.melrivex.quicksilver.wfinstance.action.WorkItemAction;
import com.melrivex.quicksilver.wfinstance.model.WfActivityModel;
import com.melrivex.quicksilver.wfinstance.model.WfProcessModel;
import com.melrivex.quicksilver.wfinstance.model.WorkItemModel;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class WorkItemActionImpl extends EntityActionImpl<WorkItemModel> implements WorkItemAction {
	/**
	 * Key of the homepage item whose row count sets how many to-dos the homepage list shows.
	 */
	public static final UUID HOMEPAGE_ITEM_ID = UUID.fromString("8d0eed76-e81d-447a-b455-afb90bccdabb");

	public WorkItemActionImpl() {
		super(WorkItemHome.UNIT_ID, WorkItemModel.class);
	}

	/**
	 * Shows only the first page of the user's to-dos. Its size is the homepage item's row count,
	 * or 10 when that count is zero or negative. For example, with a row count of 0 and 23 to-dos,
	 * totalSize is 23 and size is 10.
	 */
	@Override
	public DataResult getHomepageTodoListData(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();

		int count = HomepageItemHome.getDao().getItem(dc, HOMEPAGE_ITEM_ID).getRowCount();
		if (count <= 0)
			count = 10;
		// The work-item list layout registered for the homepage page; getDataJson uses it to turn
		// the page rows into client JSON.
		UUID listId = ListHome.getDao().getItem(dc, WorkItemHome.UNIT_ID, HomepageItemHome.PAGE_ID).getId();
		DataSet<WorkItemModel> ds = WorkItemHome.getService().getHomepageTodoItems(sc);
		PageDataSet<WorkItemModel> pds = PageDataSet.create(ds, count).pageFirst();

		DataResult result = new DataResult();
		result.put("totalSize", pds.totalSize());
		result.put("size", pds.size());
		result.put("data", ListHome.getService().getDataJson(sc, listId, pds));
		return result;
	}

	/**
	 * The order of steps matters: the before-event and form save, then a snapshot of running
	 * activities, then finishing, then a search for the new instant activity, then the
	 * after-event.
	 */
	@Override
	@Transaction
	public DataResult finish(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();

		UUID workItemId = JsonUtil.getUuid(args, "workItemId");
		String result = JsonUtil.getString(args, "result", null);
		String comment = JsonUtil.getString(args, "comment", null);
		String entityEventCode = JsonUtil.getString(args, "entityEventCode", null);
		JSONObject form = JsonUtil.getJsonObject(args, "form", null);

		// The process may have no entity unit or entity id; then no events fire and no form is
		// saved, and only the workflow step runs.
		UUID processId = WorkItemHome.getDao().getItem(dc, workItemId).getProcessId();
		WfProcessModel process = WfProcessHome.getDao().getItem(dc, processId);
		UUID entityUnitId = process.getEntityUnitId();
		UUID entityId = process.getEntityId();
		EntityEventService ees = EntityEventHome.getService();

		// 在流程引擎改变其状态前顺序执行参与者提交事件中的业务操作
		EntityModel entity = null;
		PlaceHolderContext ctx = null;
		if (entityUnitId != null && entityId != null) {
			if (form != null) {
				EntityService service = Registry.getEntityService(entityUnitId);
				// The form is read again from the arguments as the entity unit's own model class,
				// so it can be passed to the events and saved through that unit's DAO.
				entity = (EntityModel) JsonUtil.getObject(args, "form", service.getModelClass());
			}
			ctx = new PlaceHolderContext(sc);
			ctx.setEntity("workItem", WorkItemHome.UNIT_ID, workItemId);
			ees.fire(sc, entityUnitId, entityEventCode, "Before", entityId, entity,
					ctx);
			if (entity != null) {
				// The update is wrapped between prepareLogUpdate and logUpdate so the business log
				// can record the change, using the key the first call returns.
				UUID logKey = BusinessLogHome.getService().prepareLogUpdate(sc, entityUnitId, entityId);
				EntityDao dao = Registry.getEntityDao(entityUnitId);
				dao.update(dc, entityId, entity);
				BusinessLogHome.getService().logUpdate(sc, logKey);
			}
		}

		// Running activities are captured before finishing, so the lookup below can exclude them
		// and see only activities that this finish created.
		List<UUID> oldRunningActivityIds = WfActivityHome.getDao().getRunningActivityIds(dc, processId);
		WorkItemHome.getService().finish(sc, workItemId, result, comment);
		// 如果需要继续执行下一个节点的参与者提交事件中的业务操作
		WfActivityModel activity = WfActivityHome.getDao().getNewInstantActivity(dc, processId, oldRunningActivityIds);
		if (entityUnitId != null && entityId != null) {
			// ctx is never null here, because this branch uses the same condition as the block
			// that created it. entity stays null when no form was sent.
			ctx.setEntity("workItem", WorkItemHome.UNIT_ID, workItemId);
			ees.fire(sc, entityUnitId, entityEventCode, "After", entityId, entity,
					ctx);
		}

		DataResult ret = new DataResult();
		// The result is empty unless finishing created a new instant activity.
		if (activity != null)
			ret.put("instantActivity", WfActivityHome.getService().getInstantActivityJson(sc, activity));
		return ret;
	}

	@Override
	public DataResult getHandleInformation(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID workItemId = JsonUtil.getUuid(args, "workItemId");
		// If the argument is absent, handleOnly defaults to true.
		boolean handleOnly = JsonUtil.getBoolean(args, "handleOnly", true);
		JSONObject json = WorkItemHome.getService().getHandleInformation(sc, workItemId, handleOnly);
		return new DataResult().putAll(json);
	}

	@Override
	public DataResult draw(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID workItemId = JsonUtil.getUuid(args, "workItemId");
		WorkItemHome.getService().draw(sc, workItemId);
		// This returns no data, and neither do transfer and clone; the caller gets null instead of
		// a DataResult.
		return null;
	}

	@Override
	public DataResult transfer(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID workItemId = JsonUtil.getUuid(args, "workItemId");
		UUID userId = JsonUtil.getUuid(args, "userId");
		String comment = JsonUtil.getString(args, "comment");
		WorkItemHome.getService().transfer(sc, workItemId, userId, comment);
		return null;
	}

	@Override
	public DataResult clone(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID workItemId = JsonUtil.getUuid(args, "workItemId");
		// The whole array of target users and one shared comment go to the service in a single
		// call.
		UUID[] userIds = JsonUtil.getUuidArray(args, "userIds");
		String comment = JsonUtil.getString(args, "comment");
		WorkItemHome.getService().clone(sc, workItemId, userIds, comment);
		return null;
	}

	/**
	 * Builds the data for the submit dialog. The button is looked up by the work item's node and
	 * the chosen result code. Its isCommentRequired flag tells the client whether a comment must
	 * be given.
	 */
	@Override
	public PageResult prepareSubmit(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();

		UUID workItemId = JsonUtil.getUuid(args, "workItemId");
		String code = JsonUtil.getString(args, "result");
		WorkItemModel workItem = WorkItemHome.getDao().getItem(dc, workItemId);
		UUID processId = workItem.getProcessId();

		PageResult result = new PageResult();
		WfNodeModel node = WfNodeHome.getDao().getItem(dc, workItem.getNodeId());
		WfButtonModel button = WfButtonHome.getDao().getItem(dc, node.getId(), code);

		JSONObject json = new JSONObject();
		JsonUtil.put(json, "processId", processId);
		JsonUtil.put(json, "workItemId", workItemId);
		JsonUtil.put(json, "nodeName", node.getName());
		JsonUtil.put(json, "entityUnitId", workItem.getEntityUnitId());
		if (!ac.isMobile()) // 仅为PC时才需要相关数据以便显示<流转历史>
			JsonUtil.put(json, "listJson", WfProcessHome.getService().getHistoryListJson(sc, processId, false));
		result.putClientValue("workflow", json);
		result.putClientValue("isCommentRequired", button.isCommentRequired());
		return result;
	}
}
