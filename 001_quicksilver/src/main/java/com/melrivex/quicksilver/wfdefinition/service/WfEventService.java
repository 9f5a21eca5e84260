package com.melrivex.quicksilver.wfdefinition.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.wfdefinition.model.WfEventModel;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

/**
 * 工作流定义-节点事件表Service接口
 */
public interface WfEventService extends EntityService<WfEventModel> {

    /**
     * 获取节点的事件json数组
     *
     * @param curContext
     *            ServiceContext
     * @param versionId
     *            VersionId
     * @param nodeId
     *            NodeId
     * @return 节点的事件json数组
     */
    JSONArray getEventsJson(ServiceContext curContext, UUID versionId, UUID nodeId);

    /**
     * 触发事件
     *
     * @param sc
     *            ServiceContext
     * @param phc
     *            PlaceHolderContext
     * @param wfUnitId
     *            UnitId (process, activity or work item)
     * @param wfEntityId
     *            EntityId
     * @param events
     *            List&lt;WfEventModel&gt;
     */
    void fire(ServiceContext sc, PlaceHolderContext phc, UUID wfUnitId, UUID wfEntityId, List<WfEventModel> events);

}
