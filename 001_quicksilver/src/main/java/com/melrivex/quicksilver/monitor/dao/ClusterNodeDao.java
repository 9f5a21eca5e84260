/*
 * Data access for cluster node rows: lookup by name, removal of stale nodes, and marking nodes
 * whose updates have stopped.
 */
package com.melrivex.quicksilver.monitor.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.monitor.model.ClusterNodeModel;

import java.util.UUID;

public interface ClusterNodeDao extends EntityDao<ClusterNodeModel> {
	ClusterNodeModel optItem(DaoContext dc, String name);

	void cleanOldData(DaoContext dc);

	void refreshOtherNodeStatus(DaoContext dc, UUID nodeId);
}
