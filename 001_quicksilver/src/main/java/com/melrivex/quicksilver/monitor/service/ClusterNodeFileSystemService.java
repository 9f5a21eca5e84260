/*
 * Entity service for node file system entries: one method refreshes a node's entries, the other
 * returns them as chart JSON.
 */
package com.melrivex.quicksilver.monitor.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.monitor.model.ClusterNodeFileSystemModel;

import java.util.UUID;

import org.json.JSONArray;

public interface ClusterNodeFileSystemService extends EntityService<ClusterNodeFileSystemModel> {
    void refresh(ServiceContext sc, UUID nodeId);

    JSONArray getChartJson(ServiceContext sc, UUID nodeId);
}
