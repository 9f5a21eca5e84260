package com.melrivex.quicksilver.wfdefinition.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.wfdefinition.model.WfLineModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作流定义-连线表Service接口
 */
public interface WfLineService extends EntityService<WfLineModel> {

    /**
     * 获取工作流连线的json数组
     *
     * @param curContext
     *            ServiceContext
     * @param versionId
     *            VersionId
     * @return 工作流连线的json数组
     */
    JSONArray getLinesJson(ServiceContext curContext, UUID versionId);

    /**
     * 获取连线配置信息
     *
     * @param curContext
     *            ServiceContext
     * @return 连线配置信息
     */
    JSONObject getConfigJson(ServiceContext curContext);

}
