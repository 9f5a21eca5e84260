/*
 * Reads TsReportData rows tied either to a report or to a bill through the inherited executor,
 * ordered by FCode so callers get them in code order; neither method carries a cache annotation.
 */
package com.melrivex.quicksilver.report.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.report.ReportDataHome;
import com.melrivex.quicksilver.report.dao.ReportDataDao;
import com.melrivex.quicksilver.report.model.ReportDataModel;

import java.util.List;
import java.util.UUID;

/**
 * 报表数据DAO接口实现类
 * <br>
 * 实体【ReportData】数据访问实现类
 * 
 */
public class ReportDataDaoImpl extends EntityDaoImpl<ReportDataModel> implements ReportDataDao {

	/**
	 * 构造方法
	 */
	@SuppressWarnings("unchecked")
	public ReportDataDaoImpl() {
		super(ReportDataHome.UNIT_ID, ReportDataModel.class);
	}

	@Override
	public List<ReportDataModel> getReportItems(DaoContext context, UUID reportId) {
		// Rows match on FReportId; getBillItems runs the same query on FBillId.
		String sql = "select * from TsReportData where FReportId = ? order by FCode";
		return getExecutor().getObjectList(ReportDataModel.class, sql, reportId);
	}

	@Override
	public List<ReportDataModel> getBillItems(DaoContext context, UUID billId) {
		String sql = "select * from TsReportData where FBillId = ? order by FCode";
		return getExecutor().getObjectList(ReportDataModel.class, sql, billId);
	}
}
