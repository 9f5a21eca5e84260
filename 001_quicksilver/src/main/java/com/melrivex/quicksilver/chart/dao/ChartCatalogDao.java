package com.melrivex.quicksilver.chart.dao;

import com.melrivex.quicksilver.base.dao.TreeEntityDao;
import com.melrivex.quicksilver.chart.model.ChartCatalogModel;

/**
 * 图表分类模块的DAO层接口。
 */
public interface ChartCatalogDao extends TreeEntityDao<ChartCatalogModel> {
}
