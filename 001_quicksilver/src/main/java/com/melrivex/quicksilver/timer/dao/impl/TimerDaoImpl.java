/*
 * Implements timer storage with direct SQL on TsTimer through the base class executor.
 * trySetLastTime acts as a compare-and-set on FLastTime, so when several writers race to claim the
 * same run, only one update matches the expected old value. The losing writers get back the time
 * that won. The remaining methods are single-row reads and writes keyed by FId.
 */
package com.melrivex.quicksilver.timer.dao.impl;

import com.melrivex.common.advanced.db.Executor;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.timer.TimerHome;
import com.melrivex.quicksilver.timer.dao.TimerDao;
import com.melrivex.quicksilver.timer.model.TimerModel;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class TimerDaoImpl extends EntityDaoImpl<TimerModel> implements TimerDao {
	public TimerDaoImpl() {
		super (TimerHome.UNIT_ID, TimerModel.class);
	}

	@Override
	public void setEnabled (DaoContext dc, UUID timerId, boolean enabled) {
		String sql = "update TsTimer set FEnabled = ?";
		// Disabling also clears FNextTime, while enabling leaves the stored FNextTime as it is.
		if (!enabled) {
			sql += ", FNextTime = null";
		}
		getExecutor().execute(sql + " where FId = ?", enabled, timerId);
	}

	@Override
	public void setLastTime (DaoContext dc, UUID timerId, Date time) {
		String sql = "update TsTimer set FLastTime = ? where FId = ?";
		getExecutor().execute(sql, time, timerId);
	}

	@Override
	public Date trySetLastTime (DaoContext dc, UUID timerId, Date oldTime, Date newTime) {
		Executor exec = getExecutor();
		boolean success;
		// SQL equality never matches null, so a null expected time needs the is-null form of the
		// condition.
		if (oldTime == null) {
			String sql = "update TsTimer set FLastTime = ? where FId = ? and FLastTime is null";
			success = exec.execute(sql, newTime, timerId) > 0;
		} else {
			String sql = "update TsTimer set FLastTime = ? where FId = ? and FLastTime = ?";
			success = exec.execute(sql, newTime, timerId, oldTime) > 0;
		}
		// Null signals that this call claimed the row. Otherwise the stored FLastTime comes back;
		// for example, expecting 10:00 while the row holds 10:05 returns 10:05, which shows
		// another writer moved it first.
		if (success) {
			return null;
		} else {
			String sql = "select FLastTime from TsTimer where FId = ?";
			return exec.getDate(sql, timerId);
		}
	}

	@Override
	public List<TimerModel> getEnabledItems(DaoContext dc) {
		// The enabled flag is stored as 1.
		String sql = "select * from TsTimer where FEnabled = 1";
		return getExecutor().getObjectList(TimerModel.class, sql);
	}

	@Override
	public String getLastExecuteClusterNode(DaoContext dc, UUID timerId) {
		String sql = "select FLastExecuteClusterNode from TsTimer where FId = ?";
		return getExecutor().getString(sql, timerId);
	}

	@Override
	public void setLastExecuteClusterNode(DaoContext dc, UUID timerId, String nodeName) {
		String sql = "update TsTimer set FLastExecuteClusterNode = ? where FId = ?";
		getExecutor().execute(sql, nodeName, timerId);
	}
}
