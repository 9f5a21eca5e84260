/*
 * Report data actions that add nothing to EntityAction.
 */
package com.melrivex.quicksilver.report.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.report.model.ReportDataModel;

public interface ReportDataAction extends EntityAction<ReportDataModel> {
}
