/*
 * Binds the generic entity action handling to the report data unit and model, with no handlers of
 * its own.
 */
package com.melrivex.quicksilver.report.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.report.ReportDataHome;
import com.melrivex.quicksilver.report.action.ReportDataAction;
import com.melrivex.quicksilver.report.model.ReportDataModel;

public class ReportDataActionImpl extends EntityActionImpl<ReportDataModel> implements ReportDataAction {
	
	/**
	 * The unit id comes from ReportDataHome.
	 */
	public ReportDataActionImpl() {
		super(ReportDataHome.UNIT_ID, ReportDataModel.class);
	}
	
}
