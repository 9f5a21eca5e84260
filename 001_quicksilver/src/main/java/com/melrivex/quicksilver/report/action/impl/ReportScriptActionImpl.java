/*
 * Entity action for report scripts that only binds the generic entity action base to the
 * ReportScript unit and model class.
 */
package com.melrivex.quicksilver.report.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.report.ReportScriptHome;
import com.melrivex.quicksilver.report.action.ReportScriptAction;
import com.melrivex.quicksilver.report.model.ReportScriptModel;

/**
 * 报表源码管理Action实现类
 * <br>
 * 实体【ReportScript】Action实现类
 * 
 */
public class ReportScriptActionImpl extends EntityActionImpl<ReportScriptModel> implements ReportScriptAction {

	/**
	 * 构造方法
	 */
	@SuppressWarnings("unchecked")
	public ReportScriptActionImpl() {
		// The base receives the unit id and the model class.
		super(ReportScriptHome.UNIT_ID, ReportScriptModel.class);
	}
}
