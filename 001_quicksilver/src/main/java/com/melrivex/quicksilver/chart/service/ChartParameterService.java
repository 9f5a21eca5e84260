package com.melrivex.quicksilver.chart.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.chart.model.ChartParameterModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图表参数服务类
 */
public interface ChartParameterService extends EntityService<ChartParameterModel> {
    /**
     * 获取参数树型数据项JSON
     * @param sc 服务器上下文
     * @param unitId 单位ID
     * @return 控件数据项的JSON串
     */
    JSONArray getTreeFieldsJson(ServiceContext sc, UUID unitId);

    /**
     * 获取输入参数的信息
     * @param sc 服务器上下文
     * @param chartId 图表ID
     * @return 输入参数信息的JSON串
     */
    JSONObject getParameterJson(ServiceContext sc, UUID chartId);
}
