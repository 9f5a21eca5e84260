/*
 * Reads report data rows that belong either to a report or to a bill.
 */
package com.melrivex.quicksilver.report.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.report.model.ReportDataModel;

import java.util.List;
import java.util.UUID;

/**
 * 报表数据DAO接口
 * <br>
 * 实体【ReportData】数据访问接口
 * 
 */
public interface ReportDataDao extends EntityDao<ReportDataModel> {

	public List<ReportDataModel> getReportItems(DaoContext context, UUID reportId);

	/**
	 * Takes a bill id, not a report id, and filters rows by their bill column.
	 */
	public List<ReportDataModel> getBillItems(DaoContext context, UUID billId);
}
