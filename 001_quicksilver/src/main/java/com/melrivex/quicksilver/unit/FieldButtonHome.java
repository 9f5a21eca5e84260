/*
 * Holds one FieldButtonDao and one FieldButtonService in static fields, alongside a fixed unit id
 * and a cache region name. Getters return null until the matching setter has run.
 */
package com.melrivex.quicksilver.unit;

import com.melrivex.quicksilver.unit.dao.FieldButtonDao;
import com.melrivex.quicksilver.unit.service.FieldButtonService;

import java.util.UUID;

/**
 * Static class to hold fieldbutton service etc. instances.
 * 
 */
public class FieldButtonHome {

    public static final UUID UNIT_ID = UUID.fromString("21596e1b-90d0-406f-85b1-a4c4d4123425");

    /**
     * Static, so one instance is shared by all callers, and each setDao call replaces it for
     * everyone.
     */
    private static FieldButtonDao dao;
    private static FieldButtonService service;

    public static final String CACHE_REGION = "qs_fieldbutton";

    public static FieldButtonDao getDao() {
        return dao;
    }

    public static void setDao(FieldButtonDao dao) {
        FieldButtonHome.dao = dao;
    }

    public static FieldButtonService getService() {
        return service;
    }

    public static void setService(FieldButtonService service) {
        FieldButtonHome.service = service;
    }
}
