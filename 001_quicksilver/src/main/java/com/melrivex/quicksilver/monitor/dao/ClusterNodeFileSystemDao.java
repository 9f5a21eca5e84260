/*
 * Data access for a node's file system rows: replacing a node's whole set at once and reading the
 * rows that report space figures.
 */
package com.melrivex.quicksilver.monitor.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.monitor.model.ClusterNodeFileSystemModel;

import java.util.List;
import java.util.UUID;

public interface ClusterNodeFileSystemDao extends EntityDao<ClusterNodeFileSystemModel> {
	/**
	 * Replaces the node's current rows with the given list instead of merging them.
	 */
	void setItems(DaoContext dc, UUID nodeId, List<ClusterNodeFileSystemModel> items);

	List<ClusterNodeFileSystemModel> getItemsHaveSpaceData(DaoContext dc, UUID nodeId);
}
