/*
 * Holds the version module's unit id, its cache region name, and the shared DAO and service
 * instances in static fields; other classes reach the DAO and service through the getters once the
 * setters have been called.
 */
package com.melrivex.quicksilver.version;

import com.melrivex.quicksilver.version.dao.VersionDao;
import com.melrivex.quicksilver.version.service.VersionService;

import java.util.UUID;

public class VersionHome {
    public static final UUID UNIT_ID = UUID.fromString(
            "9638ca92-70a6-45eb-945c-4bf98d0187d3");
    public static final String CACHE_REGION = "qs_version";

    private static VersionDao dao;
    private static VersionService service;

    public static VersionDao getDao() {
        return dao;
    }

    public static void setDao(VersionDao dao) {
        VersionHome.dao = dao;
    }

    public static VersionService getService() {
        return service;
    }

    public static void setService(VersionService service) {
        VersionHome.service = service;
    }
}
