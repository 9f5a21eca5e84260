/*
 * Report parameter requests: entity handling plus one call that returns a unit's tree fields.
 */
package com.melrivex.quicksilver.report.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.report.model.ReportParameterModel;

public interface ReportParameterAction extends EntityAction<ReportParameterModel> {
	DataResult getTreeFields(ActionContext ac);
}
