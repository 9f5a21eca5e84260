/*
 * Contract for cluster node actions: inherited entity actions plus one call returning chart data
 * for a node.
 */
package com.melrivex.quicksilver.monitor.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.monitor.model.ClusterNodeModel;

public interface ClusterNodeAction extends EntityAction<ClusterNodeModel> {
	DataResult getChartData(ActionContext ac);
}
