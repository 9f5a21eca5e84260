/*
 * Implements timer-log storage on TsTimerLog and tags each row with the current cluster node name.
 * A run starts with logStart, which inserts a Running row and returns its id; logSuccess or
 * logFail then update that row by id. logSkip instead writes a finished row at once. logTerminate
 * rewrites leftover Running rows, getLastDateMap reports each timer's newest start on this node,
 * and cleanOldData prunes the history.
 */
package com.melrivex.quicksilver.timer.dao.impl;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.exception.ExceptionUtil;
import com.melrivex.common.basic.util.DateUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.cluster.Cluster;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.timer.TimerLogHome;
import com.melrivex.quicksilver.timer.dao.TimerLogDao;
import com.melrivex.quicksilver.timer.model.StartupListenerModel;
import com.melrivex.quicksilver.timer.model.TimerLogModel;
import com.melrivex.quicksilver.unit.FieldHome;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TimerLogDaoImpl extends EntityDaoImpl<TimerLogModel> implements TimerLogDao {
	public TimerLogDaoImpl() {
		super (TimerLogHome.UNIT_ID, TimerLogModel.class);
	}

	@Override
	public Map<UUID, Date> getLastDateMap (DaoContext dc) {
		String sql =
			" select FTimerId, max(FStartTime) as FStartTime" +
			" from TsTimerLog" +
			" where FClusterNode = ?" +
			" group by FTimerId";
		Map<UUID, Date> map = new HashMap<UUID, Date>();
		// Only this node's rows count, so each node sees its own latest start per timer; a timer
		// with no log rows on this node is absent from the map.
		for (Record r: getExecutor().getRecordList(sql, Cluster.getCurrentNodeName())) {
			map.put(r.getUuid("FTimerId"), r.getDate("FStartTime"));
		}
		return map;
	}

	@Override
	public UUID logStart (DaoContext dc, UUID timerId, String callType) {
		TimerLogModel log = new TimerLogModel();
		log.setTimerId(timerId);
		log.setCallType(callType);
		log.setClusterNode(Cluster.getCurrentNodeName());
		log.setStartTime(new Date());
		log.setStatus(TimerLogHome.STATUS_RUNNING);
		// The id returned by insert is the handle that logSuccess and logFail later need.
		return insert(dc, log);
	}

	@Override
	public void logSkip (DaoContext dc, UUID timerId) {
		Date now = new Date();
		TimerLogModel log = new TimerLogModel();
		log.setTimerId(timerId);
		log.setCallType(TimerLogHome.CALL_TYPE_AUTO);
		log.setClusterNode(Cluster.getCurrentNodeName());
		log.setStartTime(now);
		// Start and end share one timestamp, so a skipped run has zero duration.
		log.setEndTime(now);
		log.setStatus(TimerLogHome.STATUS_SKIP);
		insert(dc, log);
	}

	@Override
	public void logSuccess (DaoContext dc, UUID logId) {
		String sql = "update TsTimerLog set FStatus = ?, FEndTime = ? where FId = ?";
		getExecutor().execute(sql, TimerLogHome.STATUS_SUCCESS, new Date(), logId);
	}

	@Override
	public void logFail (DaoContext dc, UUID logId, Throwable e) {
		String sql = "update TsTimerLog set FStatus = ?, FEndTime = ?, FErrorMessage = ? where FId = ?";
		// The stack trace is cut to the declared size of the FErrorMessage field so that it fits
		// the column; a null throwable stores an empty message.
		int length = FieldHome.getDao().getItem(dc, TimerLogHome.UNIT_ID, "FErrorMessage").getSize();
		String message = e == null ? "":  StringUtil.trunc(ExceptionUtil.getStackTrace(e), length);
		getExecutor().execute(sql, TimerLogHome.STATUS_FAILED, new Date(), message, logId);
	}

	@Override
	public void logTerminate (DaoContext dc) {
		// With clustering on, only this node's Running rows that started before now are marked
		// terminated, which leaves other nodes' runs alone. Without a cluster, every Running row
		// is marked. In both cases FEndTime stays unchanged.
		if (Cluster.isEnabled()) {
			Date startTime = new Date();
			String sql =
				"update TsTimerLog" +
				" set FStatus = ?" +
				" where FStartTime < ? and FStatus = ? and FClusterNode = ?";
			getExecutor().execute(sql,
				TimerLogHome.STATUS_TERMINATED, startTime,
				TimerLogHome.STATUS_RUNNING, Cluster.getCurrentNodeName()
			);
		} else {
			String sql = "update TsTimerLog set FStatus = ? where FStatus = ?";
			getExecutor().execute(sql, TimerLogHome.STATUS_TERMINATED, TimerLogHome.STATUS_RUNNING);
		}
	}

	@Override
	public void cleanOldData(DaoContext dc) {
		// A row is deleted only if it is older than the cutoff and a newer row exists for the same
		// timer and node, so the latest entry per timer and node survives however old it is. For
		// example, if a timer's only rows on a node are 40 and 35 days old, the 40-day row is
		// deleted and the 35-day row stays.
		String sql =
			" delete from TsTimerLog" +
			" where FStartTime < ?" +
			" and exists (" +
			" select * from TsTimerLog T" +
			" where FTimerId = TsTimerLog.FTimerId and FClusterNode = TsTimerLog.FClusterNode" +
			" and FStartTime > TsTimerLog.FStartTime" +
			" )";
		// The cutoff is 30 days before now.
		Date date = DateUtil.add(new Date(), Calendar.DATE, -30);
		getExecutor().execute(sql, date);
	}

	@Override
	public List<StartupListenerModel> getStartupListeners (DaoContext dc) {
		// Startup listeners come from their own table, and only rows with the enabled flag set to
		// 1 are returned.
		String sql = "select * from TsStartupListener where FEnabled = 1";
		return getExecutor().getObjectList(StartupListenerModel.class, sql);
	}
}
