/*
 * Reads and writes charts and the links that grant them to roles, and runs chart SQL against a
 * named data source. Mapped ChartModel lists come from the fetch target that the unit DAO resolves
 * for the chart unit, while ids, indexes and export data sets query the chart tables directly. A
 * chart with FPublic 0 is private to its FUserId; public charts sit in catalogs and are the ones
 * counted as granted to roles.
 */
package com.melrivex.quicksilver.chart.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.DataSetMetaData;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.exception.ExceptionUtil;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.SetUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.chart.ChartHome;
import com.melrivex.quicksilver.chart.dao.ChartDao;
import com.melrivex.quicksilver.chart.model.ChartModel;
import com.melrivex.quicksilver.unit.UnitHome;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ChartDaoImpl extends EntityDaoImpl<ChartModel> implements ChartDao {
	public ChartDaoImpl() {
		super(ChartHome.UNIT_ID, ChartModel.class);
	}

	/**
	 * Cached in the qs_chart region under a key built from the context language and the chart id.
	 */
	@CacheResult(region = "qs_chart", key = "item/<0.getLanguage()>/<1>")
	public ChartModel getItem(DaoContext dc, UUID chartId) {
		return super.getItem(dc, chartId);
	}

	/**
	 * True when any of the given roles is linked to the chart. The SQL gets one placeholder per
	 * role id, and the arguments are the chart id followed by the role ids in the same order.
	 */
	public boolean isAuthorized(DaoContext dc, UUID chartId, UUID roleIds[]) {
		String sql = " select 1 from TsRoleChart where FChartId = ? and FRoleId in (" + StringUtil.join("?", roleIds.length) + ")";
		Object args[] = ArrayUtil.join(Object.class, chartId, roleIds);
		return getExecutor().exists(sql, args);
	}

	public Set<UUID> getPrivateChartIds(DaoContext dc, UUID userId) {
		String sql = "select FId from TsChart where FPublic = 0 and FUserId = ?";
		List<UUID> list = getExecutor().getUuidList(sql, userId);
		return SetUtil.toSet(list);
	}

	/**
	 * Ordered by FIndex, the order that savePrivateChartIndex writes.
	 */
	public List<ChartModel> getPrivateItems(DaoContext dc, UUID userId) {
		String target = UnitHome.getDao().getFetchTarget(dc, ChartHome.UNIT_ID);
		String sql = "select * from " + target + " where FPublic = 0 and FUserId = ? order by FIndex";
		return getExecutor().getObjectList(ChartModel.class, sql, userId);
	}

	/**
	 * Page-type charts that have no parameter rows, cached per language.
	 */
	@CacheResult(region = "qs_chart", key = "standalonePageItems/<0.getLanguage()>")
	public List<ChartModel> getStandalonePageItems(DaoContext dc) {
		String target = UnitHome.getDao().getFetchTarget(dc, ChartHome.UNIT_ID);
		String sql = " select * from " + target + " C where FHandleType = ? and not exists (select * from TsChartParameter where FChartId = C.FId)";
		return getExecutor().getObjectList(ChartModel.class, sql, "Page");
	}

	/**
	 * Gives the largest FIndex plus one, scoped to the catalog for public charts and to the owner
	 * for private ones; with indexes 1, 2 and 5 in scope it returns 6.
	 */
	public int getNextIndex(DaoContext dc, boolean isPublic, UUID catalogId, UUID userId) {
		String sql = "select max(FIndex) from TsChart where FPublic = ? and ";
		if (isPublic)
			return getExecutor().getInt(sql + "FChartCatalogId = ?", isPublic, catalogId) + 1;
		return getExecutor().getInt(sql + "FUserId = ?", isPublic, userId) + 1;
	}

	public DataSetMetaData getDataSetMetaData(DaoContext dc, String dataSource, String sql) {
		try {
			// Wrapping the query and adding a false condition returns no rows but still exposes
			// the column layout. Any failure becomes a BusinessException that carries the root
			// cause message.
			sql = "select * from (" + sql + ") T where 0 = 1";
			return getExecutor(dataSource).getDataSet(sql).getMetaData();
		} catch (Throwable e) {
			String message = ExceptionUtil.getRootMessage(e);
			throw new BusinessException("Qs.Chart.InvalidSql", e, new Object[] { message });
		}
	}

	public DataSet<?> getDataSet(DaoContext dc, String dataSource, String sql, Object... args) {
		return getExecutor(dataSource).getDataSet(sql, args);
	}

	@SuppressWarnings("rawtypes")
	public Record getCountAndSum(DaoContext dc, String dataSource, String sql, Object... args) {
		// The inner query must expose cnt and value columns. For inner rows (cnt 2, value 10) and
		// (cnt 3, value 5), the record holds FGroupCount 2, FRecordCount 5 and FSummation 15.
		sql = " select count(*) as FGroupCount, sum(cnt) as FRecordCount, sum(value) as FSummation from (" + sql + ") T";
		Executor exec = getExecutor(dataSource);
		return exec.getRecord(sql, args);
	}

	/**
	 * Only public charts count as granted, even when the role is linked to a private one.
	 */
	public Set<UUID> getRoleChartIds(DaoContext dc, UUID roleId) {
		String sql = " select FId from TsChart where FPublic = 1 and FId in (select FChartId from TsRoleChart where FRoleId = ?)";
		List<UUID> list = getExecutor().getUuidList(sql, roleId);
		return SetUtil.toSet(list);
	}

	/**
	 * Replaces the role's links. All old links go first, so an empty array leaves none, and the
	 * final delete drops new links whose chart id has no TsChart row.
	 */
	public void setRoleCharts(DaoContext dc, UUID roleId, UUID chartIds[]) {
		Executor exec = getExecutor();
		String sql = "delete from TsRoleChart where FRoleId = ?";
		exec.execute(sql, roleId);
		if (chartIds.length > 0) {
			sql = "insert into TsRoleChart (FRoleId, FChartId) values (?, ?)";
			Object args[][] = new Object[chartIds.length][];
			for (int i = 0; i < chartIds.length; ++i)
				args[i] = new Object[] { roleId, chartIds[i] };
			exec.executeBatch(sql, args);
		}
		sql = " delete from TsRoleChart where FRoleId = ? and not exists (select * from TsChart where FId = TsRoleChart.FChartId)";
		exec.execute(sql, roleId);
	}

	public DataSet<?> getItemsForSqlExport(DaoContext dc, boolean exportAll, UUID chartId) {
		if (exportAll) {
			// The left join keeps public charts that have no catalog; rows follow catalog tree
			// order, then chart index.
			String sql = " select C.* from TsChart C left join TsChartCatalog CC on CC.FId = C.FChartCatalogId where C.FPublic = 1 order by CC.FTreeSerial, C.FIndex";
			return getExecutor().getDataSet(sql);
		}
		return getExecutor().getDataSet("select * from TsChart where FId = ?", chartId);
	}

	public DataSet<?> getRoleChartsForSqlExport(DaoContext dc, boolean exportAll, UUID chartId) {
		// The inner join leaves out links to charts with no TsChart row. Exporting all returns
		// links for every role, whether the chart is public or private.
		String sql = "select R.* from TsRoleChart R inner join TsChart C on C.FId = R.FChartId";
		Executor exec = getExecutor();
		if (exportAll)
			return exec.getDataSet(sql + " order by R.FRoleId, R.FChartId");
		return exec.getDataSet(sql + " where C.FId = ?", chartId);
	}

	/**
	 * Renumbers the user's private charts from 1 in the order given, skipping ids that are not
	 * that user's private charts; for [A, X, B] with X foreign, A gets 1 and B gets 2.
	 */
	public void savePrivateChartIndex(DaoContext dc, UUID userId, UUID chartIds[]) {
		Executor exec = getExecutor();
		String sql = "select FId from TsChart where FPublic = 0 and FUserId = ?";
		Set<UUID> privateChartIds = SetUtil.toSet(exec.getUuidList(sql, userId));
		sql = "update TsChart set FIndex = ? where FId = ?";
		List<Object[]> args = new ArrayList<Object[]>();
		int index = 0;
		for (UUID chartId : chartIds) {
			if (privateChartIds.contains(chartId))
				args.add(new Object[] { ++index, chartId });
		}
		exec.executeBatch(sql, ArrayUtil.toArray(Object[].class, args));
	}
}
