/*
 * Static registry for the SQL upgrade log unit, holding its unit id, cache region name and a
 * shared DAO and service. Both of these are null until the setters assign them, so registration
 * must come first.
 */
package com.melrivex.quicksilver.log;

import com.melrivex.quicksilver.log.dao.SqlUpgradeLogDao;
import com.melrivex.quicksilver.log.service.SqlUpgradeLogService;

import java.util.UUID;

/**
 * Sql升级日志主目录<br>
 *
 */
public class SqlUpgradeLogHome {

    public static final UUID UNIT_ID = UUID.fromString("35bf9802-fcdf-4316-8a9b-ce577bbae738");
    public static final String CACHE_REGION = "qs_sqlupgradelog";

    private static SqlUpgradeLogDao dao;
    private static SqlUpgradeLogService service;

    public static SqlUpgradeLogDao getDao() {
        return dao;
    }

    public static void setDao(SqlUpgradeLogDao dao) {
        SqlUpgradeLogHome.dao = dao;
    }

    public static SqlUpgradeLogService getService() {
        return service;
    }

    public static void setService(SqlUpgradeLogService service) {
        SqlUpgradeLogHome.service = service;
    }
}
