/*
 * Reads and writes workflow work items and their participant rows through the inherited executor,
 * passing status strings such as "NotDrawn", "Drawn", "Suspended", "Finished" and "Terminated" as
 * SQL parameters. An item counts as running while its status is NotDrawn or Drawn. A participant
 * row counts only while FCurrent is 1, so most lookups filter on both. Participants are inserted
 * per user, narrowed to one user by draw, and switched on or off by setParticipantCurrent.
 * getParticipantsForNewDeputableItems and setDeputed share one filter, so the read must run before
 * the update that flags the same items.
 */
package com.melrivex.quicksilver.wfinstance.dao.impl;

import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.UuidUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.wfinstance.DeputyHome;
import com.melrivex.quicksilver.wfinstance.WorkItemHome;
import com.melrivex.quicksilver.wfinstance.dao.WorkItemDao;
import com.melrivex.quicksilver.wfinstance.model.ParticipantModel;
import com.melrivex.quicksilver.wfinstance.model.WorkItemModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class WorkItemDaoImpl extends EntityDaoImpl<WorkItemModel> implements WorkItemDao {

	public WorkItemDaoImpl() {
		super(WorkItemHome.UNIT_ID, WorkItemModel.class);
	}
	
	@Override
	public WorkItemModel getItem(DaoContext dc, UUID workItemId) {
		return super.getItem(dc, workItemId);
	}

	/**
	 * Sends one batch with one row per user id; each row gets a fresh random id, copies the work
	 * item's process, activity, node and entity values, and starts with FCurrent true.
	 */
	@Override
	public void addParticipants(DaoContext dc, WorkItemModel workItem, UUID[] userIds, boolean drawn) {
		String sql = 
			" insert into TwParticipant set FId=?, FProcessId=?, FActivityId=?, FWorkItemId=?,\t" +
			"  FNodeId=?, FEntityUnitId=?, FEntityId=?, FUserId=?, FDrawn=?, FCurrent=?";
		Object[][] args = new Object[userIds.length][]; 
		// Every row is marked drawn exactly as the drawn argument requests, whatever the number
		// of user ids.
		boolean isDrawn = drawn;
		for (int i=0; i<userIds.length; i++) {
			args[i] = new Object[]{
				UuidUtil.randomUuid(), workItem.getProcessId(), workItem.getActivityId(), workItem.getId(),
				workItem.getNodeId(), workItem.getEntityUnitId(), workItem.getEntityId(), userIds[i], isDrawn, true};
		}
		this.getExecutor().executeBatch(sql, args);
	}

	/**
	 * Returns ids of the process's items still waiting or taken; Suspended, Finished and
	 * Terminated items are left out.
	 */
	@Override
	public List<UUID> getRunningWorkItemIds(DaoContext dc, UUID processId) {
		String sql = "select FId from TwWorkItem where FProcessId = ? and FStatus in (?, ?)";
		return this.getExecutor().getUuidList(sql, processId, "NotDrawn", "Drawn");
	}
	
	@Override
	public List<UUID> getRunningWorkItemIdsByActivity(DaoContext dc, UUID activityId) {
		String sql = "select FId from TwWorkItem where FActivityId = ? and FStatus in (?, ?)";
		return this.getExecutor().getUuidList(sql, activityId, "NotDrawn", "Drawn");
	}
	
	@Override
	public List<UUID> getSuspendedWorkItemIds(DaoContext dc, UUID processId) {
		String sql = "select FId from TwWorkItem where FProcessId = ? and FStatus = ?";
		return this.getExecutor().getUuidList(sql, processId, "Suspended");
	}
	
	/**
	 * Only current rows count, so a drawn row switched off through setParticipantCurrent no longer
	 * makes this true.
	 */
	@Override
	public boolean isParticipantDrawn(DaoContext dc, UUID workItemId) {
		String sql = "select 1 from TwParticipant where FWorkItemId = ? and FDrawn = 1 and FCurrent = 1";
		return this.getExecutor().exists(sql, workItemId);
	}

	/**
	 * Runs two lookups: the finished item at this code, with candidates ordered newest FEndTime
	 * first, and then a participant user of that item. The second query has no FCurrent filter.
	 * Returns null when the process has no finished item for the code.
	 */
	@Override
	public UUID getLatestParticipantId(DaoContext dc, UUID processId, String nodeCode) {
		String sql = 
			" select FId from TwWorkItem" +
			" where FProcessId = ? and FActivityCode = ? and FStatus = ?" + 
			" order by FEndTime desc";
		Executor exec = this.getExecutor();
		UUID workItemId = exec.getUuid(sql, processId, nodeCode, "Finished");
		if (workItemId == null)
			return null;
		sql = "select FUserId from TwParticipant where FWorkItemId = ?";
		return exec.getUuid(sql, workItemId);
	}
	
	@Override
	public void setParticipantCurrent(DaoContext dc, UUID workItemId, boolean isCurrent) {
		String sql = "update TwParticipant set FCurrent=? where FWorkItemId=?";
		this.getExecutor().execute(sql, isCurrent, workItemId);
	}

	/**
	 * Includes participants of running, not yet deputable items whose user is not on guard, or is
	 * on guard with the item's FDeputingStartTime at or before startTime. For example, an on-guard
	 * user whose deputing start is earlier than startTime is included, and one whose start is
	 * later is not. Call this before setDeputed, which sets FDeputable to 1 and so drops these
	 * items from this query.
	 */
	@Override
	public DataSet<ParticipantModel> getParticipantsForNewDeputableItems(DaoContext dc, Date startTime) {
		String sql = 
			" select TwParticipant.* from TwParticipant"
			+ " inner join TwWorkItem on TwParticipant.FWorkItemId = TwWorkItem.FId"
			+ " inner join TsUser on TwParticipant.FUserId = TsUser.FId"
			+ " where TwWorkItem.FDeputable = 0 and TwWorkItem.FStatus in (?, ?)"
			+ " and (TsUser.FOnGuard = 0 or (TsUser.FOnGuard = 1 and TwWorkItem.FDeputingStartTime <= ?))";
		return this.getExecutor().getDataSet(
				ParticipantModel.class, sql, "NotDrawn", "Drawn", startTime);
	}

	/**
	 * Flags running items that have at least one participant meeting the same user condition as
	 * the read above; the FDeputable = 0 filter leaves already flagged items untouched.
	 */
	@Override
	public void setDeputed(DaoContext dc, Date startTime) {
		String sql = 
			" update TwWorkItem set FDeputable = 1 where FDeputable = 0 and FStatus in (?, ?)"
		  + " and FId in ( select TwParticipant.FWorkItemId from TwParticipant"
		  + " inner join TsUser on TwParticipant.FUserId = TsUser.FId"
		  + " where TsUser.FOnGuard = 0 or (TsUser.FOnGuard = 1 and TwWorkItem.FDeputingStartTime <= ?) )";
		this.getExecutor().execute(sql, "NotDrawn", "Drawn", startTime);
	}

	@Override
	public WorkItemModel getTodoItem(DaoContext dc, UUID processId, UUID userId) {
		String sql = 
			" select * from TwWorkItem" +
			" where FProcessId = ? and FStatus in (?, ?)" +
			" and FId in (select FWorkItemId from TwParticipant where FUserId = ? and FCurrent = 1)" + 
			" order by FCreateTime";  // 取创建时间最早的
		Object[] args = new Object[]{
			processId, "Drawn", "NotDrawn", userId
		};
		return this.getExecutor().getObject(WorkItemModel.class, sql, args);
	}
	
	/**
	 * Unlike the user variant, any current participant qualifies, so this finds a running item of
	 * the process as long as anyone is assigned.
	 */
	@Override
	public WorkItemModel getTodoItem(DaoContext dc, UUID processId) {
		String sql = 
			" select * from TwWorkItem" +
			" where FProcessId = ? and FStatus in (?, ?)" +
			" and FId in (select FWorkItemId from TwParticipant where FCurrent = 1)" + 
			" order by FCreateTime";  // 取创建时间最早的
		Object[] args = new Object[]{
				processId, "Drawn", "NotDrawn"
		};
		return this.getExecutor().getObject(WorkItemModel.class, sql, args);
	}

	/**
	 * Checks only the user's own current rows across all processes, not rows reached through
	 * deputies as isInParticipant does.
	 */
	@Override
	public List<WorkItemModel> getTodoItemsByUser(DaoContext dc, UUID userId) {
		String sql = 
			" select * from TwWorkItem" +
			" where FStatus in (?, ?)" +
			" and FId in (select FWorkItemId from TwParticipant where FUserId = ? and FCurrent = 1)" + 
			" order by FCreateTime";
		Object[] args = new Object[]{
			"Drawn", "NotDrawn", userId
		};
		return this.getExecutor().getObjectList(WorkItemModel.class, sql, args);
	}

	@Override
	public List<ParticipantModel> getParticipants(DaoContext dc, UUID workItemId) {
		String sql = "select * from TwParticipant where FWorkItemId = ? and FCurrent = 1";
		return this.getExecutor().getObjectList(ParticipantModel.class, sql, workItemId);
	}

	/**
	 * True when no item of the activity is outside Finished or Terminated; an activity with no
	 * work items also yields true, because exists finds no row.
	 */
	@Override
	public boolean isAllFinished(DaoContext dc, UUID activityId) {
		String sql = "select 1 from TwWorkItem where FActivityId = ? and FStatus not in (?, ?)";
		return !this.getExecutor().exists(sql, activityId, "Finished", "Terminated");
	}
	
	/**
	 * Returns true at once on a direct current-participant match. Otherwise a second query is run
	 * only if either id list fetched from the deputy DAO is non-empty. That query asks whether a
	 * current participant of the item is among the users from getUserIdsByDeputyId, which also
	 * requires the item to be deputable, or among those from getUserIdsNotOnGuard.
	 */
	@Override
	public boolean isInParticipant(DaoContext dc, UUID workItemId, UUID userId) {
		Executor exec = this.getExecutor();
		String sql = "select 1 from TwParticipant where FWorkItemId = ? and FUserId = ? and FCurrent = 1";
		if (exec.exists(sql, workItemId, userId))
			return true;
		List<ParamSql> paramSqls = new ArrayList<>();
		List<UUID> deputingUserIds = DeputyHome.getDao().getUserIdsByDeputyId(dc, userId); 
	    String basicSql = 
			" select 1 from TwWorkItem" + 
			" left join TwParticipant on TwWorkItem.FId = TwParticipant.FWorkItemId" +
			" where TwWorkItem.FId = ? and TwParticipant.FCurrent = 1 "; 
		// The work item id stays the first parameter; each list's ids follow in the order their
		// conditions are added.
		List<Object> args = new ArrayList<>();
		args.add(workItemId);
		if (!deputingUserIds.isEmpty()) {
			sql = " TwWorkItem.FDeputable = 1 and TwParticipant.FUserId in " + SqlUtil.ask(deputingUserIds.size());
			paramSqls.add(new ParamSql(sql, new Object[]{deputingUserIds}));
		}
		List<UUID> notOnGuardUserIds = DeputyHome.getDao().getUserIdsNotOnGuard(dc, userId); 
		if (!notOnGuardUserIds.isEmpty()) {
			sql = " TwParticipant.FUserId in " + SqlUtil.ask(notOnGuardUserIds.size());
			paramSqls.add(new ParamSql(sql, new Object[]{notOnGuardUserIds}));
		}
		// The conditions are joined with or, so matching either list is enough; with both lists
		// empty the answer is false and no second query runs.
		if (!paramSqls.isEmpty()) {
			ParamSql ps = SqlUtil.join(paramSqls, "or");
			sql = basicSql + " and (" + ps.getSql() + ")";
			ListUtil.addAll(args, ps.getParameterArray());
			return exec.exists(sql, args);
		}
		return false;
	}
	
	/**
	 * Keeps one current participant row, deletes the item's other current rows, then gives the
	 * kept row to userId and marks it drawn. The kept id must be read first because the delete
	 * excludes it by id. Rows with FCurrent 0 are never touched.
	 */
	@Override
	public void draw(DaoContext dc, UUID workItemId, UUID userId) {
		Executor exec = this.getExecutor();
		String sql = "select FId from TwParticipant where FWorkItemId=? and FCurrent=1 limit 1";
		UUID firstId = exec.getUuid(sql, workItemId);
		sql = "delete from TwParticipant where FWorkItemId=? and FCurrent=1 and FId<>?";
		exec.execute(sql, workItemId, firstId);
		sql = "update TwParticipant set FUserId=?, FDrawn=1 where FId=?";
		exec.execute(sql, userId, firstId);
	}

	@Override
	public void drawByAdministrator(DaoContext dc, UUID workItemId) {
		this.draw(dc, workItemId, UserHome.ADMINISTRATOR);
	}

	/**
	 * Builds one timeline from a union of the process's work items, its log entries and its
	 * non-Manual activities. Columns a source lacks are filled with null or a zero-length substr
	 * of one of its text columns so the three selects line up. The parameters follow placeholder
	 * order: processId, processId, then "Start", so only the start activity joins to the process
	 * and shows its user's name, then processId again, and "Manual" as the excluded type.
	 */
	@Override
	public DataSet<WorkItemModel> getActivitiesAndWorkItems(DaoContext dc, UUID processId, boolean showLiveItems) {
		String sql = " select * from ("
			+ " select FId, FCreateTime, FEndTime, FNodeId, FResult, FComment, FParticipantName,"
				+ " FFromType, FFromUserName, FToUserName, 2 as FTypeIndex"
			+ " from TwWorkItem where FProcessId = ?"
			+ " union"
			+ " select L.FId, null as FCreateTime, L.FTime as FEndTime, null as FNodeId, L.FOperation as FResult,"
				+ " substr(L.FOperation, 1, 0) as FComment, U.FName as FParticipantName,"
				+ " substr(L.FOperation, 1, 0) as FFromType, substr(L.FOperation, 1, 0) as FFromUserName,"
				+ " substr(L.FOperation, 1, 0) as FToUserName, 2 as FTypeIndex"
			+ " from TwProcessLog L left join TsUser U on U.FId = L.FUserId"
			+ " where L.FProcessId = ?"
			+ " union"
			+ " select A.FId, A.FCreateTime, A.FEndTime, A.FNodeId, substr(A.FName, 1, 0) as FResult,"
				+ " substr(A.FName, 1, 0) as FComment, U.FName as FParticipantName,"
				+ " substr(A.FName, 1, 0) as FFromType, substr(A.FName, 1, 0) as FFromUserName,"
				+ " substr(A.FName, 1, 0) as FToUserName,"
				+ " case A.FType when 'Start' then 1 when 'End' then 3 else 2 end as FTypeIndex"
			+ " from TwActivity A"
			+ " left outer join TwProcess P on A.FType = ? and P.FId = A.FProcessId"
			+ " left outer join TsUser U on U.FId = P.FUserId"
			+ " where A.FProcessId = ? and A.FType <> ?"
			+ ") T";
		if (!showLiveItems)
			sql += " where FEndTime is not null";
		// The End activity (index 3) comes first, then items and logs (2), then Start (1). Within
		// each group, rows with no end time come before ended ones, which run newest first. So an
		// unfinished work item sorts above a finished one, and both sort above Start.
		sql += " order by FTypeIndex desc, case when FEndTime is null then 0 else 1 end, FEndTime desc, FCreateTime desc";
		Object[] args = new Object[]{
			processId, processId, "Start", processId, "Manual"
		};
		return this.getExecutor().getDataSet(WorkItemModel.class, sql, args);
	}
	
}
