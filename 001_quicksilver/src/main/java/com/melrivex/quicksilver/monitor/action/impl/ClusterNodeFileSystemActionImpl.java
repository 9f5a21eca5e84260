/*
 * Exposes cluster node file system records through the generic entity action base, bound to their
 * unit id and model class, with no added behaviour.
 */
package com.melrivex.quicksilver.monitor.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.monitor.ClusterNodeFileSystemHome;
import com.melrivex.quicksilver.monitor.action.ClusterNodeFileSystemAction;
import com.melrivex.quicksilver.monitor.model.ClusterNodeFileSystemModel;

public class ClusterNodeFileSystemActionImpl extends EntityActionImpl<ClusterNodeFileSystemModel> implements ClusterNodeFileSystemAction {
	public ClusterNodeFileSystemActionImpl() {
		super(ClusterNodeFileSystemHome.UNIT_ID, ClusterNodeFileSystemModel.class);
	}
}
