/*
 * Reads and prunes TsClusterNodePerformance samples through the inherited executor. A node's most
 * recent samples are read with a fixed row cap. Samples older than a week are deleted by a cleanup
 * that logs errors instead of throwing them.
 */
package com.melrivex.quicksilver.monitor.dao.impl;

import com.melrivex.common.basic.util.DateUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.monitor.ClusterNodePerformanceHome;
import com.melrivex.quicksilver.monitor.dao.ClusterNodePerformanceDao;
import com.melrivex.quicksilver.monitor.model.ClusterNodePerformanceModel;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterNodePerformanceDaoImpl extends EntityDaoImpl<ClusterNodePerformanceModel> implements ClusterNodePerformanceDao {
	private static final Logger logger = LoggerFactory.getLogger(ClusterNodePerformanceDaoImpl.class);

	public ClusterNodePerformanceDaoImpl() {
		super(ClusterNodePerformanceHome.UNIT_ID, ClusterNodePerformanceModel.class);
	}

	@Override
	public List<ClusterNodePerformanceModel> getLatestItems(DaoContext dc, UUID nodeId) {
		// Newest first, capped at 120 rows: with 500 stored samples, only the latest 120 by FTime
		// are returned.
		String sql = " select * from TsClusterNodePerformance where FClusterNodeId = ?" + " order by FTime desc limit 120";
		return getExecutor().getObjectList(ClusterNodePerformanceModel.class, sql, new Object[] { nodeId });
	}

	@Override
	public void cleanOldData(DaoContext dc) {
		try {
			String sql = "delete from TsClusterNodePerformance where FTime < ?";
			// Cutoff is seven days before now; samples whose FTime falls earlier are deleted.
			Date date = DateUtil.add(new Date(), Calendar.DATE, -7L);
			getExecutor().execute(sql, new Object[] { date });
		} catch (Throwable e) {
			logger.error("error occurs when clean old ClusterNode.", e);
		}
	}
}
