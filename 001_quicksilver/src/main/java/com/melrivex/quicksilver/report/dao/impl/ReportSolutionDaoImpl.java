/*
 * Data access for report solutions on the generic entity base; its one override of getItem adds a
 * cache annotation and otherwise delegates.
 */
package com.melrivex.quicksilver.report.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.report.ReportSolutionHome;
import com.melrivex.quicksilver.report.dao.ReportSolutionDao;
import com.melrivex.quicksilver.report.model.ReportSolutionModel;

import java.util.UUID;

/**
 * 报表方案DAO接口实现类
 * <br>
 * 实体【ReportSolution】数据访问实现类
 * 
 */
public class ReportSolutionDaoImpl extends EntityDaoImpl<ReportSolutionModel> implements ReportSolutionDao {
	
	/**
	 * 构造方法
	 */
	@SuppressWarnings("unchecked")
	public ReportSolutionDaoImpl() {
		super(ReportSolutionHome.UNIT_ID, ReportSolutionModel.class);
	}

	/**
	 * Annotated for caching in region qs_reportsolution, keyed by the context's language and the
	 * entity id; the lookup itself is the base class's.
	 */
	@Override
	@CacheResult(region="qs_reportsolution", key="item/<0.getLanguage()>/<1>")
	public ReportSolutionModel getItem(DaoContext context, UUID entityId) {
		return super.getItem(context, entityId);
	}
}
