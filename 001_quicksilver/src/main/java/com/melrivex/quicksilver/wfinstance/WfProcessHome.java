/*
 * Static registry for workflow processes. It pairs the unit id and cache region with the process
 * status strings, the log operation names, and the shared DAO and service that are installed
 * through the static setters.
 */
package com.melrivex.quicksilver.wfinstance;

import com.melrivex.quicksilver.wfinstance.dao.WfProcessDao;
import com.melrivex.quicksilver.wfinstance.service.WfProcessService;

import java.util.UUID;

public class WfProcessHome {
    public final static UUID UNIT_ID = UUID
            .fromString("00000000-0000-0000-0001-000000003003");
    public final static String CACHE_REGION = "wf_process";

    /**
     * Process statuses; this set adds a Timeout value that the activity statuses lack.
     */
    public final static String STATUS_NEW = "New", STATUS_RUNNING = "Running",
            STATUS_FINISHED = "Finished", STATUS_SUSPENDED = "Suspended",
            STATUS_TIMEOUT = "Timeout", STATUS_TERMINATED = "Terminated";
    /**
     * Operation names that match the suspend, resume and terminate calls offered by
     * WfProcessAction.
     */
    public final static String LOG_OPERATION_SUSPEND = "Suspend",
            LOG_OPERATION_RESUME = "Resume",
            LOG_OPERATION_TERMINATE = "Terminate";

    /**
     * Static and shared by all callers; stays null until setDao is called.
     */
    private static WfProcessDao dao;
    private static WfProcessService service;

    public static WfProcessDao getDao() {
        return dao;
    }

    public static void setDao(WfProcessDao dao) {
        WfProcessHome.dao = dao;
    }

    public static WfProcessService getService() {
        return service;
    }

    public static void setService(WfProcessService service) {
        WfProcessHome.service = service;
    }
}
