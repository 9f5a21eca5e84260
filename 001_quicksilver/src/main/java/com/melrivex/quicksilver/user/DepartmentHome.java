/*
 * Static holder for the department unit's fixed ids and cache region name, plus its DAO and
 * service. The DAO and service fields start null, so setDao and setService must run before callers
 * use the getters, as DepartmentActionImpl.setEnabled does.
 */
package com.melrivex.quicksilver.user;

import com.melrivex.quicksilver.user.dao.DepartmentDao;
import com.melrivex.quicksilver.user.service.DepartmentService;

import java.util.UUID;

public class DepartmentHome {

    /**
     * Unit id passed by DepartmentActionImpl to its superclass to bind the generic tree actions to
     * departments.
     */
    public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000001001");

    public static final String CACHE_REGION = "qs_department";

    public static final UUID TOP_DEPARTMENT_ID = UUID.fromString("00000000-0000-0000-1001-000000000001");

    private static DepartmentDao dao;

    public static DepartmentDao getDao() {
        return dao;
    }

    public static void setDao(DepartmentDao dao) {
        DepartmentHome.dao = dao;
    }

    private static DepartmentService service;

    public static DepartmentService getService() {
        return service;
    }

    public static void setService(DepartmentService service) {
        DepartmentHome.service = service;
    }

}
