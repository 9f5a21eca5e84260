package com.melrivex.quicksilver.report.dao;

import com.melrivex.quicksilver.base.dao.TreeEntityDao;
import com.melrivex.quicksilver.report.model.ReportCatalogModel;

/**
 * 报表分类DAO接口
 * <br>
 * 实体【ReportCatalog】数据访问接口
 * 
 */
public interface ReportCatalogDao extends TreeEntityDao<ReportCatalogModel> {
}
