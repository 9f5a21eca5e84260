package com.melrivex.quicksilver.report.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.report.model.ReportScriptModel;

/**
 * 报表源码管理DAO接口
 * <br>
 * 实体【ReportScript】数据访问接口
 * 
 */
public interface ReportScriptDao extends EntityDao<ReportScriptModel> {

}
