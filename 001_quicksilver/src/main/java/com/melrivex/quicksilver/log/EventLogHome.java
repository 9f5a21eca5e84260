/*
 * Static registry for the event-log unit: a fixed unit id, a cache region name, and a DAO and
 * service. These start out null, so the setters must run before any getter is used.
 */
package com.melrivex.quicksilver.log;

import com.melrivex.quicksilver.log.dao.EventLogDao;
import com.melrivex.quicksilver.log.service.EventLogService;

import java.util.UUID;

/**
 * 事件日志主目录
 *
 */
public class EventLogHome {

    public static final UUID UNIT_ID = UUID.fromString("6ea3572b-c3ea-49cb-bb78-48ac163bfb03");
    public static final String CACHE_REGION = "qs_eventlog";

    /**
     * Position value EventLogActionImpl stamps on each entry it builds from request arguments.
     */
    public static final String POSITION_FRONT = "Front";
    public static final String POSITION_BACK = "Back";

    private static EventLogDao dao;
    private static EventLogService service;

    public static EventLogDao getDao() {
        return dao;
    }

    public static void setDao(EventLogDao dao) {
        EventLogHome.dao = dao;
    }

    public static EventLogService getService() {
        return service;
    }

    public static void setService(EventLogService service) {
        EventLogHome.service = service;
    }
}
