/*
 * Report solution actions that add nothing to EntityAction.
 */
package com.melrivex.quicksilver.report.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.report.model.ReportSolutionModel;

public interface ReportSolutionAction extends EntityAction<ReportSolutionModel> {
}
