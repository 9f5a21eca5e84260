/*
 * Reads report parameters, checks the single show-in-tree slot per report, and supplies export
 * rows. Both list methods read from the fetch target that the unit DAO resolves for the parameter
 * unit, and are annotated for caching in region qs_reportparameter by language and report id. The
 * conflict check and the export read TsReportParameter directly.
 */
package com.melrivex.quicksilver.report.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.report.ReportParameterHome;
import com.melrivex.quicksilver.report.dao.ReportParameterDao;
import com.melrivex.quicksilver.report.model.ReportParameterModel;
import com.melrivex.quicksilver.unit.UnitHome;

import java.util.List;
import java.util.UUID;

/**
 * 报表参数项DAO接口实现类
 * <br>
 * 实体【ReportParameter】数据访问实现类
 * 
 */
public class ReportParameterDaoImpl extends EntityDaoImpl<ReportParameterModel> implements ReportParameterDao {

	/**
	 * 构造方法
	 */
	@SuppressWarnings("unchecked")
	public ReportParameterDaoImpl() {
		super(ReportParameterHome.UNIT_ID, ReportParameterModel.class);
	}

	@Override
	@CacheResult(region="qs_reportparameter", key="items/<0.getLanguage()>/<1>")
	public List<ReportParameterModel> getItems(DaoContext context, UUID reportId) {
		// The target is a table or view name, so it is concatenated into the SQL and only the
		// report id is bound.
		String target = UnitHome.getDao().getFetchTarget(context, ReportParameterHome.UNIT_ID);
		String sql = "select * from " + target + " where FReportId = ? order by FIndex";
		return getExecutor().getObjectList(ReportParameterModel.class, sql, reportId);
	}

	@Override
	@CacheResult(region="qs_reportparameter", key="visibleItems/<0.getLanguage()>/<1>")
	public List<ReportParameterModel> getVisibleItems(DaoContext context, UUID reportId) {
		String target = UnitHome.getDao().getFetchTarget(context, ReportParameterHome.UNIT_ID);
		String sql = "select * from " + target + " where FReportId = ? and FVisible = 1 order by FIndex";
		return getExecutor().getObjectList(ReportParameterModel.class, sql, reportId);
	}

	@Override
	public boolean hasTreeConfliction(DaoContext context, UUID reportId, UUID parameterId) {
		String sql = "select 1 from TsReportParameter where FReportId = ? and FShowInTree = 1";
		// A null parameterId, as for a new parameter, counts any flagged row; otherwise that
		// parameter's own row is excluded, so re-saving the one flagged parameter is not a
		// conflict.
		if (parameterId == null) {
			return getExecutor().exists(sql, reportId);
		} else {
			return getExecutor().exists(sql + " and FId <> ?", reportId, parameterId);
		}
	}

	@Override
	public DataSet<?> getItemsForSqlExport(DaoContext context, boolean exportAll, UUID entityId) {
		// The inner joins drop parameters whose report or catalog is missing, and rows sort by
		// catalog tree, then report FIndex, then parameter FIndex; in the single case entityId is
		// a report id.
		if (exportAll) {
			String sql =
					" select RP.* from TsReportParameter RP" +
					" inner join TsReport R on R.FId = RP.FReportId" +
					" inner join TsReportCatalog RC on RC.FId = R.FReportCatalogId" +
					" order by RC.FTreeSerial, R.FIndex, RP.FIndex";
			return getExecutor().getDataSet(sql);
		} else {
			String sql = "select * from TsReportParameter where FReportId = ? order by FIndex";
			return getExecutor().getDataSet(sql, entityId);
		}
	}
}
