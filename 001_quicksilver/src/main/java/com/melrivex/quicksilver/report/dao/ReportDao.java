/*
 * Data access contract for report configurations, their role grants and SQL export, where
 * role-to-report links are read, replaced and checked alongside the report rows.
 */
package com.melrivex.quicksilver.report.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.report.model.ReportModel;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 报表配置DAO接口
 * <br>
 * 实体【Report】数据访问接口
 * 
 */
public interface ReportDao extends EntityDao<ReportModel> {

	public ReportModel getItem(DaoContext context, String templateFile);

	public List<ReportModel> getItems(DaoContext context);

	@Override
	public List<ReportModel> getItems(DaoContext context, UUID[] roleIds);

	public Set<UUID> getRoleReportIds(DaoContext context, UUID roleId);

	/**
	 * Replaces the whole set of reports granted to the role rather than adding to it.
	 */
	public void setRoleReports(DaoContext context, UUID roleId, UUID[] reportIds);

	/**
	 * True when any one of the given roles is linked to the report.
	 */
	public boolean isAuthorized(DaoContext context, UUID reportId, UUID[] roleIds);

	public DataSet<?> getItemsForSqlExport(DaoContext context, boolean exportAll, UUID entityId);

	public DataSet<?> getRoleReportsForSqlExport(DaoContext context, boolean exportAll, UUID entityId);
}
