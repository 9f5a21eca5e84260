package com.melrivex.quicksilver.report.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.report.model.ReportSolutionModel;

/**
 * 报表方案DAO接口
 * <br>
 * 实体【ReportSolution】数据访问接口
 * 
 */
public interface ReportSolutionDao extends EntityDao<ReportSolutionModel> {

}
