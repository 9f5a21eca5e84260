/*
 * Tree-shaped data access for report catalogs that adds nothing to the generic tree entity base
 * beyond binding it to the ReportCatalog unit and model class.
 */
package com.melrivex.quicksilver.report.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.TreeEntityDaoImpl;
import com.melrivex.quicksilver.report.ReportCatalogHome;
import com.melrivex.quicksilver.report.dao.ReportCatalogDao;
import com.melrivex.quicksilver.report.model.ReportCatalogModel;

/**
 * 报表分类DAO接口实现类
 * <br>
 * 实体【ReportCatalog】数据访问实现类
 * 
 */
public class ReportCatalogDaoImpl extends TreeEntityDaoImpl<ReportCatalogModel> implements ReportCatalogDao {

	/**
	 * 构造方法
	 */
	@SuppressWarnings("unchecked")
	public ReportCatalogDaoImpl() {
		super(ReportCatalogHome.UNIT_ID, ReportCatalogModel.class);
	}
}
