/*
 * Data access for report scripts with no behavior of its own; it binds the generic entity DAO base
 * to the ReportScript unit and model class.
 */
package com.melrivex.quicksilver.report.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.report.ReportScriptHome;
import com.melrivex.quicksilver.report.dao.ReportScriptDao;
import com.melrivex.quicksilver.report.model.ReportScriptModel;

/**
 * 报表源码管理DAO接口实现类
 * <br>
 * 实体【ReportScript】数据访问实现类
 * 
 */
public class ReportScriptDaoImpl extends EntityDaoImpl<ReportScriptModel> implements ReportScriptDao {

	/**
	 * 构造方法
	 */
	@SuppressWarnings("unchecked")
	public ReportScriptDaoImpl() {
		super(ReportScriptHome.UNIT_ID, ReportScriptModel.class);
	}
}
