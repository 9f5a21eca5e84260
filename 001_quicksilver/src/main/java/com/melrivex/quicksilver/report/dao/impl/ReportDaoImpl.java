/*
 * Implements report lookups, role grants and SQL export with SQL over TsReport, TsReportCatalog
 * and TsRoleReport. Listings join each report to its catalog and sort by the catalog's FTreeSerial
 * to follow the catalog tree. Grant listing and grant export go through TsReport, so links to
 * deleted reports are not returned. Only the two getItem overloads are annotated for caching, in
 * region qs_report.
 */
package com.melrivex.quicksilver.report.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.SetUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.report.ReportHome;
import com.melrivex.quicksilver.report.dao.ReportDao;
import com.melrivex.quicksilver.report.model.ReportModel;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 报表配置DAO接口实现类
 * <br>
 * 实体【Report】数据访问实现类
 * 
 */
public class ReportDaoImpl extends EntityDaoImpl<ReportModel> implements ReportDao {

	/**
	 * 构造方法
	 */
	@SuppressWarnings("unchecked")
	public ReportDaoImpl() {
		super(ReportHome.UNIT_ID, ReportModel.class);
	}

	@Override
	@CacheResult(region="qs_report", key="item/<0.getLanguage()>/<1>")
	public ReportModel getItem(DaoContext context, UUID entityId) {
		return super.getItem(context, entityId);
	}

	@Override
	@CacheResult(region="qs_report", key="item/<0.getLanguage()>/<1>")
	public ReportModel getItem(DaoContext context, String templateFile) {
		String sql = "select * from TsReport where FTemplateFile = ?";
		ReportModel report = getExecutor().getObject(ReportModel.class, sql, templateFile);
		if (report == null) {
			throw new SystemException("Qs.Report.NotExistByTemplateFile", templateFile);
		}
		return report;
	}

	/**
	 * The inner join drops reports whose catalog row is missing, and FReportCatalogName carries
	 * the catalog's name.
	 */
	@Override
	public List<ReportModel> getItems(DaoContext context) {
		String sql = 
				" select r.*, c.FName as FReportCatalogName" +
				" from TsReport r" +
				" inner join TsReportCatalog c on c.FId = r.FReportCatalogId" +
				" order by c.FTreeSerial, r.FName";
		return getExecutor().getObjectList(ReportModel.class, sql);
	}

	/**
	 * The left join leaves FParentCatalogId and FParentCatalogName null when the catalog has no
	 * parent row; the placeholder list is sized from roleIds.length, and the cast passes the role
	 * ids as the bound values.
	 */
	@Override
	public List<ReportModel> getItems(DaoContext context, UUID[] roleIds) {
		String sql = 
				" select r.*, c.FName as FReportCatalogName, p.FId as FParentCatalogId, p.FName as FParentCatalogName" +
				" from TsReport r" +
				" inner join TsReportCatalog c on c.FId = r.FReportCatalogId" +
				" left join TsReportCatalog p on p.FId = c.FParentId" +
				" where r.FId in (" +
				" select FReportId from TsRoleReport where FRoleId in (" + StringUtil.join("?", roleIds.length) + ")" +
				" ) order by c.FTreeSerial, r.FName";
		return getExecutor().getObjectList(ReportModel.class, sql, (Object[]) roleIds);
	}

	@Override
	public Set<UUID> getRoleReportIds(DaoContext context, UUID roleId) {
		// Selecting through TsReport drops link rows whose report no longer exists.
		String sql = " select FId from TsReport where FId in (select FReportId from TsRoleReport where FRoleId = ?)";
		List<UUID> list = getExecutor().getUuidList(sql, roleId);
		return SetUtil.toSet(list);
	}

	@Override
	public void setRoleReports(DaoContext context, UUID roleId, UUID[] reportIds) {
		// Replace-all: every existing link for the role is deleted, the given ids are inserted,
		// then links to missing reports are removed.
		Executor exec = getExecutor();
		String sql = "delete from TsRoleReport where FRoleId = ?";
		exec.execute(sql, roleId);
		// An empty array skips the insert and leaves the role with no reports.
		if (reportIds.length > 0) {
			sql = "insert into TsRoleReport (FRoleId, FReportId) values (?, ?)";
			Object[][] args = new Object[reportIds.length][];
			for (int i = 0; i < reportIds.length; i++) {
				args[i] = new Object[] { roleId, reportIds[i] };
			}
			exec.executeBatch(sql, args);
		}
		// This runs after the insert so that stale ids just written are removed too; e.g.
		// reportIds [a, b] with b deleted leaves only (role, a).
		sql = " delete from TsRoleReport where FRoleId = ? and not exists (select * from TsReport where FId = TsRoleReport.FReportId)";
		exec.execute(sql, roleId);
	}

	@Override
	public boolean isAuthorized(DaoContext context, UUID reportId, UUID[] roleIds) {
		// No join to TsReport here, so the answer rests on the link rows alone.
		String sql = " select 1 from TsRoleReport where FReportId = ? and FRoleId in (" + StringUtil.join("?", roleIds.length) + ")";
		// reportId goes first to match the placeholder order, followed by the role ids.
		Object[] args = ArrayUtil.join(Object.class, reportId, roleIds);
		return getExecutor().exists(sql, args);
	}

	@Override
	public DataSet<?> getItemsForSqlExport(DaoContext context, boolean exportAll, UUID entityId) {
		// exportAll returns every report in catalog tree order, then by FIndex; otherwise only the
		// row with entityId is returned.
		if (exportAll) {
			String sql =
					" select R.* from TsReport R" +
					" inner join TsReportCatalog RC on RC.FId = R.FReportCatalogId" +
					" order by RC.FTreeSerial, R.FIndex";
			return getExecutor().getDataSet(sql);
		} else {
			return getExecutor().getDataSet("select * from TsReport where FId = ?", entityId);
		}
	}

	@Override
	public DataSet<?> getRoleReportsForSqlExport(DaoContext context, boolean exportAll, UUID entityId) {
		// The inner join keeps only links whose report exists; entityId filters by report, not by
		// role.
		String sql = "select RR.* from TsRoleReport RR inner join TsReport R on R.FId = RR.FReportId";
		Executor exec = getExecutor();
		if (exportAll) {
			return exec.getDataSet(sql + " order by RR.FRoleId, RR.FReportId");
		} else {
			return exec.getDataSet(sql + " where R.FId = ?", entityId);
		}
	}
}
