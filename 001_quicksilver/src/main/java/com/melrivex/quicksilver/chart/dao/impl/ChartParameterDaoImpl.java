/*
 * Loads chart parameters, mapped from the fetch target that the unit DAO resolves for the
 * parameter unit, and answers checks on parameter setup. The list lookups are ordered by FIndex
 * and cached per context language and chart id. Export and conflict checks query the parameter
 * table directly.
 */
package com.melrivex.quicksilver.chart.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.chart.ChartParameterHome;
import com.melrivex.quicksilver.chart.dao.ChartParameterDao;
import com.melrivex.quicksilver.chart.model.ChartParameterModel;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.List;
import java.util.UUID;

public class ChartParameterDaoImpl extends EntityDaoImpl<ChartParameterModel> implements ChartParameterDao {
	public ChartParameterDaoImpl() {
		super(ChartParameterHome.UNIT_ID, ChartParameterModel.class);
	}

	@CacheResult(region = "qs_chartparameter", key = "items/<0.getLanguage()>/<1>")
	public List<ChartParameterModel> getItems(DaoContext dc, UUID chartId) {
		String target = UnitHome.getDao().getFetchTarget(dc, ChartParameterHome.UNIT_ID);
		String sql = "select * from " + target + " where FChartId = ? order by FIndex";
		return getExecutor().getObjectList(ChartParameterModel.class, sql, chartId);
	}

	/**
	 * Same as getItems but keeps only parameters with FVisible set.
	 */
	@CacheResult(region = "qs_chartparameter", key = "visibleItems/<0.getLanguage()>/<1>")
	public List<ChartParameterModel> getVisibleItems(DaoContext dc, UUID chartId) {
		String target = UnitHome.getDao().getFetchTarget(dc, ChartParameterHome.UNIT_ID);
		String sql = "select * from " + target + " where FChartId = ? and FVisible = 1 order by FIndex";
		return getExecutor().getObjectList(ChartParameterModel.class, sql, chartId);
	}

	/**
	 * Name and title of the unit's fields of type EntityBox that point at a tree-structured unit.
	 */
	public DataSet<FieldModel> getTreeFields(DaoContext dc, UUID unitId) {
		String sql = " select FName, FTitle from TsField where FUnitId = ? and FType= ? and FEntityUnitId in ( select FId from TsUnit where FIsTreeStructure = 1 )";
		return getExecutor().getDataSet(FieldModel.class, sql, unitId, "EntityBox");
	}

	/**
	 * True when a parameter of the chart already has FShowInTree set. A null parameterId checks
	 * all of them; otherwise that parameter itself is excluded.
	 */
	public boolean hasTreeConfliction(DaoContext dc, UUID chartId, UUID parameterId) {
		String sql = "select 1 from TsChartParameter where FChartId = ? and FShowInTree = 1";
		if (parameterId == null)
			return getExecutor().exists(sql, chartId);
		return getExecutor().exists(sql + " and FId <> ?", chartId, parameterId);
	}

	public DataSet<?> getItemsForSqlExport(DaoContext dc, boolean exportAll, UUID chartId) {
		if (exportAll) {
			// Parameters of every public chart, in catalog tree order, then chart index, then
			// parameter index; the left join keeps charts that have no catalog.
			String sql = " select CP.* from TsChartParameter CP inner join TsChart C on C.FId = CP.FChartId left join TsChartCatalog CC on CC.FId = C.FChartCatalogId where C.FPublic = 1 order by CC.FTreeSerial, C.FIndex, CP.FIndex";
			return getExecutor().getDataSet(sql);
		}
		String sql = "select * from  TsChartParameter where FChartId = ? order by FIndex";
		return getExecutor().getDataSet(sql, chartId);
	}
}
