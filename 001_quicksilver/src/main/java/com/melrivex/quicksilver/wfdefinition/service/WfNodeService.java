package com.melrivex.quicksilver.wfdefinition.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.wfdefinition.model.WfNodeModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作流定义-活动模板表Service接口
 */
public interface WfNodeService extends EntityService<WfNodeModel> {

    /**
     * 获取节点配置信息
     *
     * @param sc
     *            ServiceContext
     * @param type
     *            节点类型
     * @param unitId
     *            UnitId
     * @return 节点配置信息
     */
    JSONObject getConfigJson(ServiceContext sc, String type, UUID unitId);

    /**
     * 获取工作流节点的json数组
     *
     * @param curContext
     *            ServiceContext
     * @param versionId
     *            VersionId
     * @return 工作流节点的json数组
     */
    JSONArray getNodesJson(ServiceContext curContext, UUID versionId);
}
