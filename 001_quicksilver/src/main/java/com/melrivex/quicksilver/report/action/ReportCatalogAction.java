/*
 * Report catalog requests: tree entity handling plus one call that returns dropdown data.
 */
package com.melrivex.quicksilver.report.action;

import com.melrivex.quicksilver.base.action.TreeEntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.report.model.ReportCatalogModel;

public interface ReportCatalogAction extends TreeEntityAction<ReportCatalogModel> {
	DataResult getDropdownJson(ActionContext ac);
}
