/*
 * Declares timer storage beyond generic entity access: listing enabled timers, toggling them,
 * reading and conditionally updating the last run time, and recording the cluster node that last
 * ran a timer.
 */
package com.melrivex.quicksilver.timer.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.timer.model.TimerModel;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public interface TimerDao extends EntityDao<TimerModel> {
	List<TimerModel> getEnabledItems (DaoContext dc);
	void setEnabled (DaoContext dc, UUID timerId, boolean enabled);
	Date trySetLastTime (DaoContext dc, UUID timerId, Date oldTime, Date newTime);
	void setLastTime (DaoContext dc, UUID timerId, Date time);
	String getLastExecuteClusterNode (DaoContext dc, UUID timerId);
	void setLastExecuteClusterNode (DaoContext dc, UUID timerId, String nodeName);
}
