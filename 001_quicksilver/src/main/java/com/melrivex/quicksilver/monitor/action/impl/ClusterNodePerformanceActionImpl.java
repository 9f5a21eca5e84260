/*
 * Exposes cluster node performance samples through the generic entity action base, bound to their
 * unit id and model class, with no added behaviour.
 */
package com.melrivex.quicksilver.monitor.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.monitor.ClusterNodePerformanceHome;
import com.melrivex.quicksilver.monitor.action.ClusterNodePerformanceAction;
import com.melrivex.quicksilver.monitor.model.ClusterNodePerformanceModel;

public class ClusterNodePerformanceActionImpl extends EntityActionImpl<ClusterNodePerformanceModel> implements ClusterNodePerformanceAction {
	public ClusterNodePerformanceActionImpl() {
		super(ClusterNodePerformanceHome.UNIT_ID, ClusterNodePerformanceModel.class);
	}
}
