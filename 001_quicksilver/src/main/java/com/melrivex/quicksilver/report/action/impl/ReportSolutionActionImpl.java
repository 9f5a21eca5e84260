/*
 * Entity action for report solutions that declares no behavior of its own and only binds the
 * generic entity action base to the ReportSolution unit and model class.
 */
package com.melrivex.quicksilver.report.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.report.ReportSolutionHome;
import com.melrivex.quicksilver.report.action.ReportSolutionAction;
import com.melrivex.quicksilver.report.model.ReportSolutionModel;

/**
 * 报表方案Action实现类
 * <br>
 * 实体【ReportSolution】Action实现类
 * 
 */
public class ReportSolutionActionImpl extends EntityActionImpl<ReportSolutionModel> implements ReportSolutionAction {
	
	/**
	 * 构造方法
	 */
	@SuppressWarnings("unchecked")
	public ReportSolutionActionImpl() {
		// The base receives the unit id and the model class.
		super(ReportSolutionHome.UNIT_ID, ReportSolutionModel.class);
	}
}
