/*
 * Stores each cluster node's file system rows in TsClusterNodeFileSystem through the inherited
 * executor and insert. Writing deletes all of a node's rows and then inserts the new list, so a
 * node holds only its latest snapshot. Reading returns just the rows with a positive space total,
 * ordered by name.
 */
package com.melrivex.quicksilver.monitor.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.monitor.ClusterNodeFileSystemHome;
import com.melrivex.quicksilver.monitor.dao.ClusterNodeFileSystemDao;
import com.melrivex.quicksilver.monitor.model.ClusterNodeFileSystemModel;

import java.util.List;
import java.util.UUID;

public class ClusterNodeFileSystemDaoImpl extends EntityDaoImpl<ClusterNodeFileSystemModel> implements ClusterNodeFileSystemDao {
	public ClusterNodeFileSystemDaoImpl() {
		super(ClusterNodeFileSystemHome.UNIT_ID, ClusterNodeFileSystemModel.class);
	}

	@Override
	public void setItems(DaoContext dc, UUID nodeId, List<ClusterNodeFileSystemModel> items) {
		// The old rows are deleted first, so an empty list leaves the node with no file system
		// rows.
		String sql = "delete from TsClusterNodeFileSystem where FClusterNodeId = ?";
		getExecutor().execute(sql, new Object[] {nodeId});
		for (ClusterNodeFileSystemModel item : items) {
			// Each item gets the given node id, overwriting whatever id the caller set, so every
			// inserted row belongs to this node.
			item.setClusterNodeId(nodeId);
			insert(dc, item);
		}
	}

	@Override
	public List<ClusterNodeFileSystemModel> getItemsHaveSpaceData(DaoContext dc, UUID nodeId) {
		// FSpaceTotal > 0 drops rows with zero or null totals, for example a mount reporting 0
		// bytes; FName order gives a stable sequence.
		String sql = " select * from TsClusterNodeFileSystem where FClusterNodeId = ? and FSpaceTotal > 0 order by FName";
		return getExecutor().getObjectList(ClusterNodeFileSystemModel.class, sql, new Object[] {nodeId});
	}
}
