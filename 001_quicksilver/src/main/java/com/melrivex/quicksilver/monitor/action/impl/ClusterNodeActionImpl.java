/*
 * Serves cluster node requests through the generic entity action base and adds one chart endpoint.
 * That endpoint reads a node id from the request arguments and asks the performance and file
 * system services for their chart JSON. It returns both in a single result.
 */
package com.melrivex.quicksilver.monitor.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.monitor.ClusterNodeFileSystemHome;
import com.melrivex.quicksilver.monitor.ClusterNodeHome;
import com.melrivex.quicksilver.monitor.ClusterNodePerformanceHome;
import com.melrivex.quicksilver.monitor.action.ClusterNodeAction;
import com.melrivex.quicksilver.monitor.model.ClusterNodeModel;

import java.util.UUID;

import org.json.JSONObject;

public class ClusterNodeActionImpl extends EntityActionImpl<ClusterNodeModel> implements ClusterNodeAction {
	public ClusterNodeActionImpl() {
		// Binds the generic entity handling to the cluster node unit and model class.
		super(ClusterNodeHome.UNIT_ID, ClusterNodeModel.class);
	}

	@Override
	public DataResult getChartData(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		// The same id feeds both chart queries, so the two charts always describe the same node.
		UUID nodeId = JsonUtil.getUuid(args, "nodeId");
		DataResult result = new DataResult();
		// The two charts are stored under separate keys, "performance" and "fileSystems", which
		// the client reads apart.
		result.put("performance", ClusterNodePerformanceHome.getService().getChartJson(sc, nodeId));
		result.put("fileSystems", ClusterNodeFileSystemHome.getService().getChartJson(sc, nodeId));
		return result;
	}
}
