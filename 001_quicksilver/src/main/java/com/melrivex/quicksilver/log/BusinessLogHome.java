/*
 * Holds, in static fields shared across the program, the business-log unit id, its cache region
 * name, and the DAO and service that callers reach through the getters. Each getter returns null
 * until its matching setter has been called.
 */
package com.melrivex.quicksilver.log;

import com.melrivex.quicksilver.log.dao.BusinessLogDao;
import com.melrivex.quicksilver.log.service.BusinessLogService;

import java.util.UUID;

/**
 * 业务日志主目录
 *
 */
public class BusinessLogHome {

    public static final UUID UNIT_ID = UUID.fromString("e30a32e0-cbdc-4060-8525-a2d14c1486d7");
    public static final String CACHE_REGION = "qs_businesslog";

    private static BusinessLogDao dao;
    private static BusinessLogService service;

    public static BusinessLogDao getDao() {
        return dao;
    }

    public static void setDao(BusinessLogDao dao) {
        BusinessLogHome.dao = dao;
    }

    public static BusinessLogService getService() {
        return service;
    }

    public static void setService(BusinessLogService service) {
        BusinessLogHome.service = service;
    }
}
