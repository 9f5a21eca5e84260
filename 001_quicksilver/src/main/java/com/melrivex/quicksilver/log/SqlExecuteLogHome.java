/*
 * Static registry for the SQL execute log unit: a fixed unit id and cache region name, plus a DAO
 * and service in shared static fields that read as null until their setters have been called.
 */
package com.melrivex.quicksilver.log;

import com.melrivex.quicksilver.log.dao.SqlExecuteLogDao;
import com.melrivex.quicksilver.log.service.SqlExecuteLogService;

import java.util.UUID;

/**
 * Sql执行日志主目录<br>
 *
 */
public class SqlExecuteLogHome {

    public static final UUID UNIT_ID = UUID.fromString("e7e1a9c9-b3e6-4748-a409-035140080208");
    public static final String CACHE_REGION = "qs_sqlexecutelog";

    private static SqlExecuteLogDao dao;
    private static SqlExecuteLogService service;

    public static SqlExecuteLogDao getDao() {
        return dao;
    }

    public static void setDao(SqlExecuteLogDao dao) {
        SqlExecuteLogHome.dao = dao;
    }

    public static SqlExecuteLogService getService() {
        return service;
    }

    public static void setService(SqlExecuteLogService service) {
        SqlExecuteLogHome.service = service;
    }
}
