/*
 * Contract for performance samples of a cluster node, using only inherited entity actions.
 */
package com.melrivex.quicksilver.monitor.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.monitor.model.ClusterNodePerformanceModel;

public interface ClusterNodePerformanceAction extends EntityAction<ClusterNodePerformanceModel> {

}
