/*
 * Holds the shared constants and the static DAO and service slots for operations;
 * OperationActionImpl and OperationStepActionImpl read the DAO and service through the getters
 * here. The slots start as null and hold only what the setters last stored, so wiring must call
 * setDao and setService before any action runs.
 */
package com.melrivex.quicksilver.operation;

import com.melrivex.quicksilver.operation.dao.OperationDao;
import com.melrivex.quicksilver.operation.service.OperationService;

import java.util.UUID;

public class OperationHome {
    public final static UUID UNIT_ID = UUID.fromString("2fad724c-d271-47e5-99dc-3a2b233276c2");
    public final static String CACHE_REGION = "qs_operation";

    /**
     * The privilege mode values are plain strings, so callers compare them by exact spelling.
     */
    public final static String PRIVILEGE_MODE_BY_TYPE = "ByType";
    public final static String PRIVILEGE_MODE_BY_PRIVILEGE = "ByPrivilege";
    public final static String PRIVILEGE_MODE_NONE = "None";

    private static OperationDao dao;
    private static OperationService service;

    public static OperationDao getDao() {
        return OperationHome.dao;
    }

    public static void setDao(OperationDao dao) {
        OperationHome.dao = dao;
    }

    public static OperationService getService() {
        return OperationHome.service;
    }

    public static void setService(OperationService service) {
        OperationHome.service = service;
    }
}
