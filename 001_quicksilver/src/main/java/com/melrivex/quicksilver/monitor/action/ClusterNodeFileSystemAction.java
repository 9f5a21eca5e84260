/*
 * Contract for file system records of a cluster node, using only inherited entity actions.
 */
package com.melrivex.quicksilver.monitor.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.monitor.model.ClusterNodeFileSystemModel;

public interface ClusterNodeFileSystemAction extends EntityAction<ClusterNodeFileSystemModel> {

}
