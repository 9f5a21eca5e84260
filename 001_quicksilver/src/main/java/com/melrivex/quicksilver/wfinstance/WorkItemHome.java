/*
 * Static registry for work items. It holds the unit id, the cache region, the status, result and
 * origin-type strings, and the shared DAO and service installed through the static setters.
 */
package com.melrivex.quicksilver.wfinstance;

import com.melrivex.quicksilver.wfinstance.dao.WorkItemDao;
import com.melrivex.quicksilver.wfinstance.service.WorkItemService;

import java.util.UUID;

public class WorkItemHome {
    public final static UUID UNIT_ID = UUID
            .fromString("00000000-0000-0000-0001-000000003005");
    public final static String CACHE_REGION = "wf_workitem";
    /**
     * Work item statuses; Drawn pairs with the draw call on WorkItemAction.
     */
    public final static String STATUS_NOT_DRAWN = "NotDrawn",
            STATUS_DRAWN = "Drawn", STATUS_FINISHED = "Finished",
            STATUS_SUSPENDED = "Suspended", STATUS_TIMEOUT = "Timeout",
            STATUS_TERMINATED = "Terminated";
    public final static String RESULT_TRANSFER = "Transfer";
    /**
     * Origin types; Clone and Transfer match the clone and transfer calls on WorkItemAction, and
     * Transfer has the same text as RESULT_TRANSFER.
     */
    public final static String FROM_TYPE_NORMAL = "Normal",
            FROM_TYPE_CLONE = "Clone", FROM_TYPE_TRANSFER = "Transfer";

    /**
     * Null until setDao runs; every caller sees the same instance.
     */
    private static WorkItemDao dao;
    private static WorkItemService service;

    public static WorkItemDao getDao() {
        return dao;
    }

    public static void setDao(WorkItemDao dao) {
        WorkItemHome.dao = dao;
    }

    public static WorkItemService getService() {
        return service;
    }

    public static void setService(WorkItemService service) {
        WorkItemHome.service = service;
    }
}
