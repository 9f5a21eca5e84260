/*
 * Queries and records the runtime state of workflow activities: their status per node code,
 * running and suspended ones, participants, timeouts and the lines taken between nodes in
 * TwProcessLine. Every method runs plain SQL through the inherited executor and keeps no state of
 * its own. Status strings such as Running, Suspended and Finished are bound as parameters or
 * compared literally, so they must match the values stored in TwActivity and TwProcess.
 */
package com.melrivex.quicksilver.wfinstance.dao.impl;

import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.user.model.UserModel;
import com.melrivex.quicksilver.wfinstance.WfActivityHome;
import com.melrivex.quicksilver.wfinstance.dao.WfActivityDao;
import com.melrivex.quicksilver.wfinstance.model.WfActivityModel;
import com.melrivex.quicksilver.wfinstance.model.WfProcessLineModel;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class WfActivityDaoImpl extends EntityDaoImpl<WfActivityModel> implements WfActivityDao {

    public WfActivityDaoImpl() {
        super(WfActivityHome.UNIT_ID, WfActivityModel.class);
    }

    @Override
    public void update(DaoContext dc, UUID activityId, WfActivityModel model) {
        super.update(dc, activityId, model);
    }

    @Override
    public Set<String> getFinishedPrecedentCodes(DaoContext dc, UUID processId, String code) {
        Executor exec = getExecutor();
        // Finds when the newest activity for this node code was created. If the node has never
        // been reached, the result is null and the time filter below is skipped, so every finished
        // code in the process is returned.
        String sql = "select max(FCreateTime) from TwActivity where FProcessId = ? and FCode = ?";
        Date lastCreateTime = exec.getDate(sql, new Object[] {processId, code});

        sql = "select distinct FCode from TwActivity where FProcessId = ? and FStatus = ?";
        List<Object> args = ListUtil.toObjectList(new Object[] {processId, "Finished"});
        // Only finished activities created after that time count, so earlier passes through a loop
        // are ignored. For example, if C was last created at time 5, and A (created at 3) and B
        // (created at 7) are both Finished, the result is {B}.
        if (lastCreateTime != null) {
            sql += " and FCreateTime > ?";
            args.add(lastCreateTime);
        }
        return new HashSet<String>(exec.getStringList(sql, args));
    }

    @Override
    public void addLine(DaoContext dc, UUID processId, String code, String fromNodeCode, String toNodeCode) {
        // Records one traversed line with a random FId and the current time as FTime, the column
        // that getLatestInLine orders by.
        String sql = "insert into TwProcessLine set FId=?, FProcessId=?, FCode=?, FFrom=?, FTo=?, FTime=?";
        getExecutor().execute(sql,
                new Object[] {UUID.randomUUID(), processId, code, fromNodeCode, toNodeCode, new Date()});
    }

    @Override
    public List<UserModel> getParticipantUsers(DaoContext dc, UUID processId, String nodeCode) {
        Executor exec = getExecutor();
        // Takes the newest activity of the node by creation time. A node with no activity yields
        // null rather than an empty list.
        String sql = " select FId from TwActivity where FProcessId = ? and FCode = ? order by FCreateTime desc";
        UUID activityId = exec.getUuid(sql, new Object[] {processId, nodeCode});
        if (activityId == null)
            return null;
        // Returns the users who are current participants (FCurrent = 1) on any work item of that
        // activity.
        sql = "select * from TsUser where FId in ( select FUserId from TwParticipant inner join TwWorkItem on TwWorkItem.FId = TwParticipant.FWorkItemId where TwWorkItem.FActivityId = ? and TwParticipant.FCurrent = 1)";
        return getExecutor().getObjectList(UserModel.class, sql, new Object[] {activityId});
    }

    @Override
    public List<UserModel> getParticipantUsers(DaoContext dc, String idSetOQL, Object... params) {
        // idSetOQL is spliced into the SQL as is, so it must be a subquery that selects user ids,
        // with its placeholders bound from params in order.
        String sql = "select * from TsUser where FId in (" + idSetOQL + ")";
        return getExecutor().getObjectList(UserModel.class, sql, params);
    }

    @Override
    public boolean isInParticipant(DaoContext dc, UUID activityId, UUID userId) {
        String sql = "select 1 from TwParticipant where FActivityId=? and FUserId=? and FCurrent=1";
        return getExecutor().exists(sql, new Object[] {activityId, userId});
    }

    @Override
    public Map<String, String> getStatusMap(DaoContext dc, UUID processId) {
        Map<String, String> map = new HashMap<String, String>();
        String sql = "select FCode, FStatus from TwActivity where FProcessId = ?";
        for (WfActivityModel activity : getExecutor().getObjectList(WfActivityModel.class, sql,
                new Object[] {processId})) {
            String code = activity.getCode();
            String status = activity.getStatus();
            // Any status other than New, Running or Suspended is mapped to Finished. For example,
            // rows A:Finished, A:Running and B:Terminated give {A=Running, B=Finished} whatever
            // the row order.
            boolean running = status.equals("New")
                    || status.equals("Running")
                    || status.equals("Suspended");
            // a running activity of a code wins over any finished one
            if (running)
                map.put(code, "Running");
            else if (!map.containsKey(code))
                map.put(code, "Finished");
        }
        return map;
    }

    @Override
    public Set<String> getPassedLineCodes(DaoContext dc, UUID processId) {
        String sql = "select FCode from TwProcessLine where FProcessId = ?";
        return new HashSet<String>(getExecutor().getStringList(sql, new Object[] {processId}));
    }

    @Override
    public List<UUID> getRunningActivityIds(DaoContext dc, UUID processId) {
        String sql = "select FId from TwActivity where FProcessId = ? and FStatus = ?";
        return getExecutor().getUuidList(sql, new Object[] {processId, "Running"});
    }

    @Override
    public WfActivityModel getNewInstantActivity(DaoContext dc, UUID processId,
            List<UUID> excludeActivityIds) {
        // Looks for a running activity whose node row has FInstant = 1, leaving out the ids in
        // excludeActivityIds.
        String sql = " select * from TwActivity where FProcessId = ? and FStatus = ? and exists (select * from TwNode where FId = TwActivity.FNodeId and FInstant = 1)";
        List<Object> args = ListUtil.toObjectList(
                new Object[] {processId, "Running"});
        // A null or empty exclusion list adds no clause. Otherwise one placeholder per id is
        // appended, and the ids follow processId and the status in the argument list so the
        // positions line up.
        if (!(excludeActivityIds == null || excludeActivityIds.isEmpty())) {
            sql += " and FId not in (" + StringUtil.join("?", excludeActivityIds.size()) + ")";
            args.addAll(excludeActivityIds);
        }
        return getExecutor().getObject(WfActivityModel.class, sql, ArrayUtil.toObjectArray(args));
    }

    @Override
    public List<UUID> getSuspendedActivityIds(DaoContext dc, UUID processId) {
        String sql = "select FId from TwActivity where FProcessId = ? and FStatus = ?";
        return getExecutor().getUuidList(sql, new Object[] {processId, "Suspended"});
    }

    @Override
    public UUID getRunningActivityId(DaoContext dc, UUID processId, String nodeCode) {
        String sql = "select FId from TwActivity where FProcessId = ? and FCode = ? and FStatus = ?";
        return getExecutor().getUuid(sql,
                new Object[] {processId, nodeCode, "Running"});
    }

    @Override
    public DataSet<WfActivityModel> getTimeoutItems(DaoContext dc) {
        // Selects running activities whose timeout time is at or before now. It only considers
        // processes whose own status is Running, so activities of processes in any other status
        // are not returned.
        String sql = " select A.* from TwActivity A inner join TwProcess P on P.FId = A.FProcessId where A.FTimeoutTime <= ? and P.FStatus = ? and A.FStatus = ?";
        return getExecutor().getDataSet(WfActivityModel.class, sql, new Object[] {new Date(),
                "Running", "Running"});
    }

    @Override
    public WfProcessLineModel getLatestInLine(DaoContext dc, UUID processId, String to) {
        // Newest line arriving at node to, by FTime. addLine stamps FTime with the current time on
        // insert.
        String sql = "select * from TwProcessLine where FProcessId = ? and FTo = ? order by FTime desc";
        return getExecutor().getObject(WfProcessLineModel.class, sql, new Object[] {processId, to});
    }

}
