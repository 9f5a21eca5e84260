/*
 * Runs SQL on TsClusterNode through the inherited executor. The queries find a node by name,
 * delete nodes not updated for a day, and mark silent nodes "N/A". The stale-data delete logs its
 * failures and does not throw. The status update lets exceptions reach the caller.
 */
package com.melrivex.quicksilver.monitor.dao.impl;

import com.melrivex.common.basic.util.DateUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.monitor.ClusterNodeHome;
import com.melrivex.quicksilver.monitor.dao.ClusterNodeDao;
import com.melrivex.quicksilver.monitor.model.ClusterNodeModel;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterNodeDaoImpl extends EntityDaoImpl<ClusterNodeModel> implements ClusterNodeDao {
	private static final Logger logger = LoggerFactory.getLogger(ClusterNodeDaoImpl.class);

	public ClusterNodeDaoImpl() {
		super(ClusterNodeHome.UNIT_ID, ClusterNodeModel.class);
	}

	@Override
	public ClusterNodeModel optItem(DaoContext dc, String name) {
		// Finds at most one node by its FName; the name is bound as a parameter, not joined into
		// the SQL.
		String sql = "select * from TsClusterNode where FName = ?";
		return getExecutor().getObject(ClusterNodeModel.class, sql, new Object[] { name });
	}

	@Override
	public void cleanOldData(DaoContext dc) {
		// Failures are logged and swallowed, so a cleanup error never stops the calling job.
		try {
			String sql = "delete from TsClusterNode where FUpdateTime < ?";
			// Cutoff is one day before now: run at 12:00, rows last updated before 12:00 the
			// previous day are deleted.
			Date date = DateUtil.add(new Date(), Calendar.DATE, -1L);
			getExecutor().execute(sql, new Object[] { date });
		} catch (Throwable e) {
			logger.error("error occurs when clean old ClusterNode.", e);
		}
	}
	
	@Override
	public void refreshOtherNodeStatus(DaoContext dc, UUID nodeId) {
		// The update covers every row in the table whose time is past the cutoff, whichever node
		// calls it.
		String sql = "update TsClusterNode set FStatus = ? where FUpdateTime < ?";
		// Cutoff is five minutes back: at 10:07, any node last updated before 10:02 gets status
		// "N/A".
		Date date = DateUtil.add(new Date(), Calendar.MINUTE, -5L);
		getExecutor().execute(sql, new Object[] {"N/A", date});
	}
}
