/*
 * Declares timer-log storage: each timer's latest start time, the start, end and skip records of a
 * run, marking leftover running entries terminated, pruning old rows and listing enabled startup
 * listeners.
 */
package com.melrivex.quicksilver.timer.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.timer.model.StartupListenerModel;
import com.melrivex.quicksilver.timer.model.TimerLogModel;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface TimerLogDao extends EntityDao<TimerLogModel> {
	Map<UUID, Date> getLastDateMap (DaoContext dc);
	UUID logStart (DaoContext dc, UUID timerId, String callType);
	void logSuccess (DaoContext dc, UUID logId);
	void logFail (DaoContext dc, UUID logId, Throwable e);
	void logTerminate (DaoContext dc);
	void logSkip (DaoContext dc, UUID timerId);
	void cleanOldData (DaoContext dc);
	List<StartupListenerModel> getStartupListeners (DaoContext dc);
}
