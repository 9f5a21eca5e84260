/*
 * Report requests beyond generic entity handling: report center and show pages, definition data,
 * role report setup, SQL export, menu setup data and HTML rendering. ReportActionImpl implements
 * each one.
 */
package com.melrivex.quicksilver.report.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.report.model.ReportModel;

public interface ReportAction extends EntityAction<ReportModel> {
	PageResult prepareReportCenter(ActionContext ac);
	
	DataResult getDefinitionJson(ActionContext ac);
	
	PageResult prepareRoleConfig(ActionContext ac);
	
	DataResult setRoleReports(ActionContext ac);
	
	PageResult prepareShow(ActionContext ac);

	PageResult prepareHtmlReport(ActionContext ac);
	
	/**
	 * Returns a file, unlike the page and data results of the other operations.
	 */
	FileResult exportSql(ActionContext ac);
	
	DataResult getMenuEditInitData(ActionContext ac);
}
