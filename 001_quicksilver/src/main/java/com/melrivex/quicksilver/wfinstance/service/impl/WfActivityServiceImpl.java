/*
 * Moves activity instances through a workflow version's node graph. finish marks the activity
 * Finished, evaluates outgoing line conditions against the process data, and creates each
 * reachable next activity. Depending on the node type, that next step creates work items, finishes
 * the process, or finishes an automatic activity recursively. fireEvents runs the node events
 * after each state change. Both timed auto-completion and instant timeouts go through setTimeout,
 * which stores the node's result before calling finish.
 */
package com.melrivex.quicksilver.wfinstance.service.impl;

import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.DateUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.application.jocket.inner.InnerJocket;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.misc.MiscHome;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;
import com.melrivex.quicksilver.util.SqlPair;
import com.melrivex.quicksilver.wfdefinition.WfEventHome;
import com.melrivex.quicksilver.wfdefinition.WfLineHome;
import com.melrivex.quicksilver.wfdefinition.WfNodeHome;
import com.melrivex.quicksilver.wfdefinition.model.WfEventModel;
import com.melrivex.quicksilver.wfdefinition.model.WfLineModel;
import com.melrivex.quicksilver.wfdefinition.model.WfNodeModel;
import com.melrivex.quicksilver.wfinstance.WfActivityHome;
import com.melrivex.quicksilver.wfinstance.WfProcessHome;
import com.melrivex.quicksilver.wfinstance.WorkItemHome;
import com.melrivex.quicksilver.wfinstance.dao.WfActivityDao;
import com.melrivex.quicksilver.wfinstance.model.WfActivityModel;
import com.melrivex.quicksilver.wfinstance.model.WfProcessModel;
import com.melrivex.quicksilver.wfinstance.service.WfActivityService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 活动实例服务接口实现
 */
public class WfActivityServiceImpl extends EntityServiceImpl<WfActivityModel> implements WfActivityService {
	private final static Logger logger = LoggerFactory.getLogger(WfActivityServiceImpl.class);

	/**
	 * 构造函数
	 */
	public WfActivityServiceImpl() {
		super(WfActivityHome.UNIT_ID, WfActivityModel.class);
	}


	@Override
	public UUID createAndFinishStartActivity(ServiceContext sc, UUID processId) {
		DaoContext dc = sc.getDaoContext();
		WfProcessModel process = WfProcessHome.getDao().getItem(dc, processId);
		WfNodeModel startNode = WfNodeHome.getDao().getStartNode(dc, process.getVersionId());
		UUID activityId =  this.create(sc, processId, startNode);
		this.finish(sc, activityId);
		return activityId;
	}
	
	/**
	 * Fails with Wf.Process.NotRunning unless the process status is exactly Running, so no
	 * activities are added to suspended, terminated or finished processes.
	 */
	private UUID create(ServiceContext sc, UUID processId, WfNodeModel node) {
		DaoContext dc = sc.getDaoContext();
		WfProcessModel process = WfProcessHome.getDao().getItem(dc, processId);
		if (!"Running".equals(process.getStatus())) {
			throw new BusinessException("Wf.Process.NotRunning");
		}
		WfActivityModel activity = new WfActivityModel();
		activity.setProcessId(processId);
		activity.setName(node.getName());
		activity.setCode(node.getCode());
		activity.setType(node.getType());
		activity.setWorkflowId(process.getWorkflowId());
		activity.setVersionId(node.getVersionId());
		activity.setNodeId(node.getId());
		activity.setCreateTime(new Date());
		activity.setEntityId(process.getEntityId());
		activity.setEntityUnitId(process.getEntityUnitId());
		activity.setInstant(node.isInstant());
		activity.setWaitingUserId(node.isInstant() ? sc.getUserId() : null);
		// End nodes are created already Finished, since nothing later finishes them.
		activity.setEndTime(node.isEnd() ? new Date() : null);
		activity.setStatus(node.isEnd() ? "Finished" : "Running");
		// Timeout is now plus the configured length in the configured unit. For example, if the
		// type maps to Calendar.HOUR with length 2, an activity created at 10:00 times out at
		// 12:00.
		if ("FinishActivity".equals(node.getAutoCompleteMode())) {
			int timeLength = node.getAutoCompleteTimeLength();
			int timeField = DateUtil.toCalendarField(node.getAutoCompleteTimeType());
			Date timeout = DateUtil.add(new Date(), timeField, timeLength);
			activity.setTimeoutTime(timeout);
		}
		UUID activityId = WfActivityHome.getDao().insert(dc, activity);
		this.fireEvents(sc, activityId, "OnActivityCreateAfter");
		// fireEvents reloads the activity by id, so events are fired after insert. End activities
		// also get their finish event here, because they never pass through finish.
		if (node.getType().equals("End")) {
			this.fireEvents(sc, activityId, "OnActivityFinishAfter");
		}
		return activityId;
	}

	@Override
	public void finish(ServiceContext sc, UUID activityId)	{
		DaoContext dc = sc.getDaoContext();
		WfActivityDao dao = WfActivityHome.getDao();
		WfActivityModel activity = dao.getItem(dc, activityId);
		UUID processId = activity.getProcessId();
		WfProcessModel process = WfProcessHome.getDao().getItem(dc, processId);
		if (!"Running".equals(process.getStatus())) {
			throw new BusinessException("Wf.Process.NotRunning");
		}
		// 结束所有相关工作项
		for (UUID workItemId : WorkItemHome.getDao().getRunningWorkItemIdsByActivity(dc, activityId)) {
			WorkItemHome.getService().terminate(sc.notCheckAccess(), workItemId);
		}
		// 结束活动实例
		{
			WfActivityModel updateModel = new WfActivityModel();
			updateModel.setStatus("Finished");
			updateModel.setEndTime(new Date());
			dao.update(dc, activityId, updateModel);
			this.fireEvents(sc, activityId, "OnActivityFinishAfter");
		}
		// 创建符合流转条件的下一个活动
		UUID versionId = activity.getVersionId();
		// Line and join conditions see the process as "process", each relevant data entry as a
		// value, and the business entity as "entity" only when both its id and unit id are set.
		PlaceHolderContext context = new PlaceHolderContext(sc);
		context.setEntity("process", WfProcessHome.UNIT_ID, processId);
		if (process.getEntityId() != null && process.getEntityUnitId() != null) {
			context.setEntity("entity", process.getEntityUnitId(), process.getEntityId());
		}
		for (Map.Entry<String, Object> entry : WfProcessHome.getService().getRelevantDataMap(sc, processId).entrySet()) {
			context.setValue(entry.getKey(), entry.getValue());
		}
		// All satisfied lines are collected before any next activity is created. When several
		// lines are satisfied, the flow splits into parallel activities.
		List<WfLineModel> satisfiedLines = new ArrayList<>();
		for (WfLineModel line : WfLineHome.getDao().getOutLines(dc, versionId, activity.getCode())) {
			if (this.isLineSatisfied(sc, processId, line, context)) {
				satisfiedLines.add(line);
			}
		}
		
		out: for (WfLineModel line : satisfiedLines) {
			// The traversed line is recorded even when a join later keeps its target from being
			// created.
			dao.addLine(dc, processId, line.getCode(), line.getFrom(), line.getTo());
			WfNodeModel node = WfNodeHome.getDao().optItem(dc, versionId, line.getTo());
			String joinMode = node.getJoinMode();
			// Join All waits for every other predecessor to be finished with a satisfied line. For
			// example, if target C has in-lines from A and B and A finishes first, B is missing
			// from the set and C is skipped. When B finishes later, A is found finished and C is
			// created.
			if ("All".equals(joinMode)) {
				Set<String> set = dao.getFinishedPrecedentCodes(dc, processId, line.getTo());
				for (WfLineModel inLine : WfLineHome.getDao().getInLines(dc, versionId, line.getTo())) {
					String from = inLine.getFrom();
					if (from.equals(activity.getCode())) {
						continue;
					} else if (!set.contains(from) || !this.isLineSatisfied(sc, processId, inLine, context)) {
						continue out;
					}
				}
			} else if ("Condition".equals(joinMode)) {
				// Join Condition creates the target only if the node's join condition holds. Any
				// other join mode creates it on each arriving line.
				if (!this.isJoinConditionSatisfied(sc, processId, node, context)) {
					continue;
				}
			}
			UUID nextId = this.create(sc, processId, node);
			String type = node.getType();
			// A Manual node gets work items, and reaching End finishes the process. An Auto node
			// flagged auto-finish is finished immediately, recursing through this same logic.
			if ("Manual".equals(type)) {
				WorkItemHome.getService().create(sc, nextId);
			} else if ("End".equals(type)) {
				WfProcessHome.getService().finish(sc, processId);
			} else if ("Auto".equals(type) && node.isAutoFinish()) {
				WfActivityHome.getService().finish(sc, nextId);
			}
		}
		// 向即时处理人推送消息
		if (activity.isInstant() && activity.getWaitingUserId() != null) {
			String code = "Wf.Activity.InstantActivityFinished";
			JSONObject content = JsonUtil.toJsonObject("activityId", activityId);
			InnerJocket.sendMessage(activity.getWaitingUserId(), code, content);
		}
	}

	@Override
	public void resume(ServiceContext sc, UUID activityId) {
		DaoContext dc = sc.getDaoContext();
		WfActivityModel activity = new WfActivityModel();
		activity.setStatus("Running");
		WfActivityHome.getDao().update(dc, activityId, activity);
		this.fireEvents(sc, activityId, "OnActivityResumeAfter");
	}

	@Override
	public void suspend(ServiceContext sc, UUID activityId) {
		DaoContext dc = sc.getDaoContext();
		WfActivityModel activity = new WfActivityModel();
		activity.setStatus("Suspended");
		WfActivityHome.getDao().update(dc, activityId, activity);
		this.fireEvents(sc, activityId, "OnActivitySuspendAfter");
	}

	@Override
	public void terminate(ServiceContext sc, UUID activityId) {
		DaoContext dc = sc.getDaoContext();
		WfActivityModel activity = new WfActivityModel();
		activity.setStatus("Terminated");
		activity.setEndTime(new Date());
		WfActivityHome.getDao().update(dc, activityId, activity);
		this.fireEvents(sc, activityId, "OnActivityTerminateAfter");
	}
	
	/**
	 * 触发节点事件
	 */
	private void fireEvents(ServiceContext sc, UUID activityId, String occasion) {
		DaoContext dc = sc.getDaoContext();
		WfActivityModel act = WfActivityHome.getDao().getItem(dc, activityId);
		List<WfEventModel> events = WfEventHome.getDao().getItems(dc, act.getVersionId(), act.getNodeId(), occasion);
		WfEventHome.getService().fire(sc, null, WfActivityHome.UNIT_ID, activityId, events);
	}
	
	private boolean isLineSatisfied(ServiceContext sc, UUID processId, WfLineModel line, PlaceHolderContext context) {
		if (line.isDefault()) {
			return true;
		}
		return this.isConditionSatisfied(sc, line.getConditionType(), line.getCondition(), context);
	}
	
	private boolean isJoinConditionSatisfied(ServiceContext sc, UUID processId, WfNodeModel node, PlaceHolderContext context) {
		return this.isConditionSatisfied(sc, node.getJoinConditionType(), node.getJoinCondition(), context);
	}
	
	private boolean isConditionSatisfied(ServiceContext sc, String conditionType, String condition, PlaceHolderContext context) {
		DaoContext dc = sc.getDaoContext();
		// A Sql condition holds when its query, with placeholders turned into parameters, finds a
		// row. Any other condition type is evaluated as an expression and cast to Boolean.
		if ("Sql".equals(conditionType)) {
			SqlPair pair = new SqlPair(condition);
			ParamSql ps = PlaceHolderUtil.replaceForSql(pair.getSql(), context);
			return MiscHome.getDao().exists(dc, pair.getDataSource(), ps.getSql(), ps.getParameterArray());
		} else {// 默认是表达式
			return (Boolean)context.eval(condition);
		}
	}
	
	@Transaction(propagation = 4)
	@Override
	public void processAutoCompleteItems(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		for (WfActivityModel activity : WfActivityHome.getDao().getTimeoutItems(dc)) {
			// Each timed-out activity is handled on its own and failures are only logged, so the
			// rest of the batch still runs.
			try {
				this.setTimeout(sc, activity);
			} catch (Throwable e) {
				logger.error("error when terminating activity", e);
			}
		}
	}
	
	@Override
	public boolean setInstantActivityTimeout(ServiceContext sc, UUID id) {
		DaoContext dc = sc.getDaoContext();
		WfActivityModel activity = WfActivityHome.getDao().getItem(dc, id);
		// Returns true when the activity is already Finished, or when an instant activity's
		// timeout has passed and it is completed now. Otherwise returns false.
		if ("Finished".equals(activity.getStatus())) {
			return true;
		} else if (activity.isInstant() && new Date().after(activity.getTimeoutTime())) {
			this.setTimeout(sc, activity);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public JSONObject getInstantActivityJson(ServiceContext sc, WfActivityModel activity) {
		if (activity == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		// Seconds from now until the timeout; a timeout 90 seconds ahead gives 90.
		long countdown = DateUtil.sub(activity.getTimeoutTime(), new Date(), Calendar.SECOND);
		JsonUtil.put(json, "id", activity.getId());
		JsonUtil.put(json, "countdown", countdown);
		return json;
	}
	
	private void setTimeout(ServiceContext sc, WfActivityModel activity) {
		DaoContext dc = sc.getDaoContext();
		WfNodeModel node = WfNodeHome.getDao().getItem(dc, activity.getNodeId());
		// Stored under the activity code plus "Result" (code "Approve" gives "ApproveResult")
		// before finish, so outgoing line conditions can branch on it.
		String key = activity.getCode() + "Result";
		String result = node.getAutoCompleteResult();
		WfProcessHome.getService().setRelevantData(sc, activity.getProcessId(), key, result);
		this.finish(sc, activity.getId());
	}
	
}
