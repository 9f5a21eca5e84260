package com.melrivex.quicksilver.log.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.log.model.SqlUpgradeLogModel;

/**
 * SQL Upgrade Log DAO
 */
public interface SqlUpgradeLogDao extends EntityDao<SqlUpgradeLogModel> {
}
