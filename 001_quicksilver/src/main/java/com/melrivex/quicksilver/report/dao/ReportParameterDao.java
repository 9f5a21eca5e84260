/*
 * Data access contract for report parameters: full or visible lists per report, a check on the
 * show-in-tree flag, and rows for SQL export.
 */
package com.melrivex.quicksilver.report.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.report.model.ReportParameterModel;

import java.util.List;
import java.util.UUID;

/**
 * 报表参数项DAO接口
 * <br>
 * 实体【ReportParameter】数据访问接口
 * 
 */
public interface ReportParameterDao extends EntityDao<ReportParameterModel> {

	public List<ReportParameterModel> getItems(DaoContext context, UUID reportId);
	
	public List<ReportParameterModel> getVisibleItems(DaoContext context, UUID reportId);
	
	/**
	 * parameterId names a parameter to leave out of the check, or is null for none.
	 */
	public boolean hasTreeConfliction(DaoContext context, UUID reportId, UUID parameterId);

	public DataSet<?> getItemsForSqlExport(DaoContext context, boolean exportAll, UUID entityId);
}
