/*
 * Holds the database-mark unit id, the cache region name and the shared DAO and service instances
 * in static fields, so the action and DAO implementations reach them without construction; the
 * setters must run before any getter is used, since both instance fields start out null.
 */
package com.melrivex.quicksilver.database;

import com.melrivex.quicksilver.database.dao.DatabaseMarkDao;
import com.melrivex.quicksilver.database.service.DatabaseMarkService;

import java.util.UUID;

public class DatabaseMarkHome {
    /**
     * 数据库标签单元主键
     */
    public static final UUID UNIT_ID = UUID.fromString("158f77f6-8590-0f63-5d3a-c65444558360");

    /**
     * 缓存区名称
     */
    public static final String CACHE_REGION = "qs_databasemark";

    /**
     * 数据库标签dao
     */
    private static DatabaseMarkDao dao;

    /**
     * 数据库标签service
     */
    private static DatabaseMarkService service;

    public static DatabaseMarkDao getDao() {
        return dao;
    }

    public static void setDao(DatabaseMarkDao dao) {
        DatabaseMarkHome.dao = dao;
    }

    public static DatabaseMarkService getService() {
        return service;
    }

    public static void setService(DatabaseMarkService service) {
        DatabaseMarkHome.service = service;
    }

}
