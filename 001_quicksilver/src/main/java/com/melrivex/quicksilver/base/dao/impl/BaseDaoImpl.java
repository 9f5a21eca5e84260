/*
 * Gives DAO implementations a database Executor, from either the default instance or a named data
 * source.
 */
package com.melrivex.quicksilver.base.dao.impl;

import com.melrivex.common.advanced.db.Executor;
import com.melrivex.quicksilver.base.dao.BaseDao;

/**
 * 基础数据访问对象实现类
 */
public class BaseDaoImpl implements BaseDao {
    protected Executor getExecutor() {
        return Executor.getInstance();
    }

    /**
     * Passes the data source ID to Executor.getInstance instead of using the no-argument lookup.
     */
    protected Executor getExecutor(String dataSourceId) {
        return Executor.getInstance(dataSourceId);
    }
}
