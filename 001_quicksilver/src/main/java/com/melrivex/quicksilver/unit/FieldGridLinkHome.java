/*
 * Holds one FieldGridLinkDao and one FieldGridLinkService in static fields, with a fixed unit id
 * and a cache region name. Getters return null until the matching setter has run.
 */
package com.melrivex.quicksilver.unit;

import com.melrivex.quicksilver.unit.dao.FieldGridLinkDao;
import com.melrivex.quicksilver.unit.service.FieldGridLinkService;

import java.util.UUID;

/**
 * Static class to hold fieldgridlink service etc. instances.
 * 
 */
public class FieldGridLinkHome {

    /**
     * Parsed once when the class loads. UUID.fromString throws on a malformed string, which would
     * make class initialisation fail.
     */
    public static final UUID UNIT_ID = UUID.fromString("f1ed815e-5848-4cd2-9b8c-c22b5e6ff636");

    private static FieldGridLinkDao dao;
    private static FieldGridLinkService service;

    public static final String CACHE_REGION = "qs_fieldgridlink";

    public static FieldGridLinkDao getDao() {
        return dao;
    }

    public static void setDao(FieldGridLinkDao dao) {
        FieldGridLinkHome.dao = dao;
    }

    public static FieldGridLinkService getService() {
        return service;
    }

    public static void setService(FieldGridLinkService service) {
        FieldGridLinkHome.service = service;
    }
}
