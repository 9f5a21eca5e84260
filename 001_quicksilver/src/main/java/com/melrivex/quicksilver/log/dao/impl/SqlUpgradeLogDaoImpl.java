/*
 * Ties the generic entity DAO to SQL upgrade log records by handing the base constructor the
 * matching unit ID and model class; it defines no extra queries.
 */
package com.melrivex.quicksilver.log.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.log.SqlUpgradeLogHome;
import com.melrivex.quicksilver.log.dao.SqlUpgradeLogDao;
import com.melrivex.quicksilver.log.model.SqlUpgradeLogModel;

/**
 * SQL Upgrade Log DAO Implementation
 */
public class SqlUpgradeLogDaoImpl extends EntityDaoImpl<SqlUpgradeLogModel> implements SqlUpgradeLogDao {

    public SqlUpgradeLogDaoImpl() {
        super(SqlUpgradeLogHome.UNIT_ID, SqlUpgradeLogModel.class);
    }

}
