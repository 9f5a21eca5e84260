/*
 * Ties the generic entity DAO to SQL execution log records by handing the base constructor the
 * matching unit ID and model class; it defines no extra queries.
 */
package com.melrivex.quicksilver.log.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.log.SqlExecuteLogHome;
import com.melrivex.quicksilver.log.dao.SqlExecuteLogDao;
import com.melrivex.quicksilver.log.model.SqlExecuteLogModel;

/**
 * SQL Execute Log DAO Implementation
 */
public class SqlExecuteLogDaoImpl extends EntityDaoImpl<SqlExecuteLogModel> implements SqlExecuteLogDao {

    public SqlExecuteLogDaoImpl() {
        super(SqlExecuteLogHome.UNIT_ID, SqlExecuteLogModel.class);
    }

}
