package com.melrivex.quicksilver.log.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.log.model.SqlExecuteLogModel;

/**
 * SQL Execute Log DAO
 */
public interface SqlExecuteLogDao extends EntityDao<SqlExecuteLogModel> {
}
