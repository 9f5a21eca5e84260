package com.melrivex.quicksilver.wfdefinition.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.wfdefinition.model.WfButtonModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作流定义-按钮表Service接口
 */
public interface WfButtonService extends EntityService<WfButtonModel> {

    /**
     * 获取节点的按钮json数组
     *
     * @param curContext
     *            ServiceContext
     * @param nodeId
     *            NodeId
     * @return 按钮json数组
     */
    JSONArray getButtonsJson(ServiceContext curContext, UUID nodeId);

    /**
     * 获取按钮配置信息
     *
     * @param sc
     *            Context
     * @param type
     *            按钮类型
     * @return 按钮配置信息
     */
    JSONObject getConfigJson(ServiceContext sc, String type);

    /**
     * 获取节点的工具栏json数组
     *
     * @param curContext
     *            ServiceContext
     * @param nodeId
     *            NodeId
     * @return 工具栏json数组
     */
    JSONArray getToolBarJson(ServiceContext curContext, UUID nodeId);

    /**
     * 获取节点的手机版按钮json数组
     *
     * @param curContext
     *            ServiceContext
     * @param nodeId
     *            NodeId
     * @return 手机版按钮json数组
     */
    JSONArray getMobileButtonsJson(ServiceContext curContext, UUID nodeId);
}
