package com.melrivex.quicksilver.chart.service;

import com.melrivex.quicksilver.base.service.TreeEntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.chart.model.ChartCatalogModel;

import org.json.JSONArray;

/**
 * 图表分类服务类
 */
public interface ChartCatalogService extends TreeEntityService<ChartCatalogModel> {
    /**
     * 获取下拉列表项JSON
     * <p>将图表分类显示为树形结构
     * @param sc 服务器上下文
     * @return 图表分类列表的JSON串
     */
    JSONArray getDropdownJson(ServiceContext sc);
}
