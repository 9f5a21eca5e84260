/*
 * Entity service for report data models. It adds nothing to EntityServiceImpl and only passes it
 * ReportDataHome's unit id and the model class.
 */
package com.melrivex.quicksilver.report.service.impl;

import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.report.ReportDataHome;
import com.melrivex.quicksilver.report.model.ReportDataModel;
import com.melrivex.quicksilver.report.service.ReportDataService;

public class ReportDataServiceImpl extends EntityServiceImpl<ReportDataModel> implements ReportDataService {
	public ReportDataServiceImpl() {
		super(ReportDataHome.UNIT_ID, ReportDataModel.class);
	}
}
