package com.melrivex.quicksilver.wfdefinition.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.wfdefinition.model.WfEventModel;
import com.melrivex.quicksilver.wfdefinition.model.WfLineModel;
import com.melrivex.quicksilver.wfdefinition.model.WfNodeModel;
import com.melrivex.quicksilver.wfdefinition.model.WfVersionModel;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 工作流版本Service接口
 */
public interface WfVersionService extends EntityService<WfVersionModel> {

    /**
     * 获取流程图
     *
     * @param curContext
     *            ServiceContext
     * @param workflowId
     *            WorkflowId
     * @param versionId
     *            VersionId
     * @return 流程图
     */
    JSONObject getChartJson(ServiceContext curContext, UUID workflowId, UUID versionId);

    /**
     * 填充通知中的补充信息
     *
     * @param curContext
     *            ServiceContext
     * @param notice
     *            notice
     * @return JSONObject
     */
    JSONObject fillNoticeData(ServiceContext curContext, JSONObject notice);

    /**
     * 获取默认的系统通知设置
     *
     * @param curContext
     *            ServiceContext
     * @return JSONObject
     */
    JSONObject getDefaultNotices(ServiceContext curContext);

    /**
     * 保存工作流版本
     *
     * @param sc
     *            ServiceContext
     * @param workflowId
     *            工作流Id
     * @param versionId
     *            工作流版本Id，为空时新建版本
     * @param version
     *            当前工作流版本
     * @param nodes
     *            节点数组
     * @param lines
     *            连线数组
     * @param events
     *            事件数组
     * @return 工作流版本Id
     */
    UUID save(ServiceContext sc, UUID workflowId, UUID versionId, WfVersionModel version, WfNodeModel[] nodes, WfLineModel[] lines,
            WfEventModel[] events);

    /**
     * 发布工作流
     *
     * @param curContext
     *            ServiceContext
     * @param versionId
     *            VersionID
     */
    void setActive(ServiceContext curContext, UUID versionId);

}
