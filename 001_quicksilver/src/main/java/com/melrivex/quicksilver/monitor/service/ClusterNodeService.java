/*
 * Entity service for cluster nodes, with an initialize step that takes a service context.
 */
package com.melrivex.quicksilver.monitor.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.monitor.model.ClusterNodeModel;

public interface ClusterNodeService extends EntityService<ClusterNodeModel> {
    void initialize(ServiceContext sc);
}
