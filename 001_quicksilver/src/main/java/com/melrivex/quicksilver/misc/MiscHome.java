/*
 * Static registry for the misc unit: its unit id, cache region name and result page size, plus DAO
 * and service instances that stay null until setDao and setService are called.
 */
package com.melrivex.quicksilver.misc;

import com.melrivex.quicksilver.misc.dao.MiscDao;
import com.melrivex.quicksilver.misc.service.MiscService;

import java.util.UUID;

public class MiscHome {
    public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000002007");
    public static final String CACHE_REGION = "qs_misc";
    public static final int SQL_RESULT_PAGE_SIZE = 50;

    private static MiscDao dao;
    private static MiscService service;

    public static MiscDao getDao() {
        return dao;
    }

    public static void setDao(MiscDao dao) {
        MiscHome.dao = dao;
    }

    public static MiscService getService() {
        return service;
    }

    public static void setService(MiscService service) {
        MiscHome.service = service;
    }
}
