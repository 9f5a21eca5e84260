/*
 * Static holder for the role unit: its fixed id, cache region and two constant role ids, with DAO
 * and service fields that stay null until their setters are called.
 */
package com.melrivex.quicksilver.user;

import com.melrivex.quicksilver.user.dao.RoleDao;
import com.melrivex.quicksilver.user.service.RoleService;

import java.util.UUID;

public class RoleHome {

    public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000001004");

    public static final String CACHE_REGION = "qs_role";

    /**
     * Constant ids of the default and administrator roles, so code anywhere can refer to these two
     * roles directly.
     */
    public static final UUID DEFAULT = UUID.fromString("00000000-0000-0000-1004-000000000001");

    public static final UUID ADMINISTRATOR = UUID.fromString("00000000-0000-0000-1004-000000000002");

    private static RoleDao dao;

    public static RoleDao getDao() {
        return dao;
    }

    public static void setDao(RoleDao dao) {
        RoleHome.dao = dao;
    }

    private static RoleService service;

    public static RoleService getService() {
        return service;
    }

    public static void setService(RoleService service) {
        RoleHome.service = service;
    }

}
