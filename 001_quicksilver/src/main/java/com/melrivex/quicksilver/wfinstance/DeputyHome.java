/*
 * Static registry for deputies that holds the unit id, the cache region name, and the single DAO
 * and service reached through the static getters. Both fields start out null, so the setters must
 * run before any getter is used.
 */
package com.melrivex.quicksilver.wfinstance;

import com.melrivex.quicksilver.wfinstance.dao.DeputyDao;
import com.melrivex.quicksilver.wfinstance.service.DeputyService;

import java.util.UUID;

public class DeputyHome {
    public final static UUID UNIT_ID = UUID
            .fromString("ca26ea7b-3292-4184-bb70-0f0f5decb919");
    public final static String CACHE_REGION = "qs_deputy";
    /**
     * Static, so one instance is shared by every caller of the class.
     */
    private static DeputyDao dao;
    private static DeputyService service;

    public static DeputyDao getDao() {
        return dao;
    }

    public static void setDao(DeputyDao dao) {
        DeputyHome.dao = dao;
    }

    public static DeputyService getService() {
        return service;
    }

    public static void setService(DeputyService service) {
        DeputyHome.service = service;
    }
}
