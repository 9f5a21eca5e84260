/*
 * Entity service for node performance samples, adding a method that builds chart JSON for one
 * node.
 */
package com.melrivex.quicksilver.monitor.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.monitor.model.ClusterNodePerformanceModel;

import java.util.UUID;

import org.json.JSONObject;

public interface ClusterNodePerformanceService extends EntityService<ClusterNodePerformanceModel> {
    JSONObject getChartJson(ServiceContext sc, UUID nodeId);
}
