/*
 * Static registry for workflow activities. It holds the unit id, the cache region name, the
 * activity status strings, and the single DAO and service that action code reaches through the
 * static getters.
 */
package com.melrivex.quicksilver.wfinstance;

import com.melrivex.quicksilver.wfinstance.dao.WfActivityDao;
import com.melrivex.quicksilver.wfinstance.service.WfActivityService;

import java.util.UUID;

public class WfActivityHome {
    public final static UUID UNIT_ID = UUID
            .fromString("00000000-0000-0000-0001-000000003004");
    public final static String CACHE_REGION = "wf_activity";
    /**
     * Activity status values; unlike the process statuses, this set has no Timeout value.
     */
    public final static String STATUS_NEW = "New", STATUS_RUNNING = "Running",
            STATUS_FINISHED = "Finished", STATUS_SUSPENDED = "Suspended",
            STATUS_TERMINATED = "Terminated";
    /**
     * Null until setDao runs; getDao returns whatever was set last.
     */
    private static WfActivityDao dao;
    private static WfActivityService service;

    public static WfActivityDao getDao() {
        return dao;
    }

    public static void setDao(WfActivityDao dao) {
        WfActivityHome.dao = dao;
    }

    public static WfActivityService getService() {
        return service;
    }

    public static void setService(WfActivityService service) {
        WfActivityHome.service = service;
    }
}
