/*
 * Data access for node performance samples: reading a node's most recent samples and removing old
 * ones.
 */
package com.melrivex.quicksilver.monitor.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.monitor.model.ClusterNodePerformanceModel;

import java.util.List;
import java.util.UUID;

public interface ClusterNodePerformanceDao extends EntityDao<ClusterNodePerformanceModel> {
	List<ClusterNodePerformanceModel> getLatestItems(DaoContext dc, UUID nodeId);

	void cleanOldData(DaoContext dc);
}
