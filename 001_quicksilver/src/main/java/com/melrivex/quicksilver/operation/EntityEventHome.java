/*
 * Holds the shared constants and the static DAO and service slots for entity events;
 * EntityEventActionImpl and OperationStepActionImpl reach the event DAO and service through the
 * getters here. The getters return whatever the matching setter last stored, so setDao and
 * setService must run before any caller asks for them, or the caller receives null.
 */
package com.melrivex.quicksilver.operation;

import com.melrivex.quicksilver.operation.dao.EntityEventDao;
import com.melrivex.quicksilver.operation.service.EntityEventService;

import java.util.UUID;

public class EntityEventHome {
    public final static UUID UNIT_ID = UUID.fromString("bcd42545-1172-43ad-b436-362b91f04542");
    public final static String CACHE_REGION = "qs_entityevent";

    /**
     * The occasion values are plain strings, so comparisons against them must match their spelling
     * and case exactly.
     */
    public final static String OCCASION_BEFORE = "Before";
    public final static String OCCASION_AFTER = "After";

    public final static UUID DICTID_OCCASION = UUID.fromString("5c9fdcfc-9f1f-4235-b173-bdc0ac009684");

    private static EntityEventDao dao;
    private static EntityEventService service;

    public static EntityEventDao getDao() {
        return EntityEventHome.dao;
    }

    public static void setDao(EntityEventDao dao) {
        EntityEventHome.dao = dao;
    }

    public static EntityEventService getService() {
        return EntityEventHome.service;
    }

    public static void setService(EntityEventService service) {
        EntityEventHome.service = service;
    }
}
