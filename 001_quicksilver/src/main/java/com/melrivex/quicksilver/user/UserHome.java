/*
 * Static holder for the user unit: its fixed id, cache region, the administrator's id and login
 * name, the string codes for pick types, and the DAO and service. Action code such as
 * OnlineUserActionImpl reads these through the getters after the setters have run.
 */
package com.melrivex.quicksilver.user;

import com.melrivex.quicksilver.user.dao.UserDao;
import com.melrivex.quicksilver.user.service.UserService;

import java.util.UUID;

public class UserHome {

    public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000001002");

    public static final String CACHE_REGION = "qs_user";

    public static final UUID ADMINISTRATOR = UUID.fromString("00000000-0000-0000-1002-000000000001");

    /**
     * OnlineUserActionImpl.login compares this with the login name, base64-decoded when requested.
     * An exact, case-sensitive match skips the custom login verifier, so this account always goes
     * through the service's own password login.
     */
    public static final String ADMINISTRATOR_NAME = "administrator";

    public static final String PICK_TYPE_USER = "User";
    public static final String PICK_TYPE_ROLE = "Role";
    public static final String PICK_TYPE_DEPARTMENT = "Department";
    public static final String PICK_TYPE_USER_FIELD = "UserField";
    public static final String PICK_TYPE_DEPARTMENT_FIELD = "DepartmentField";
    public static final String PICK_TYPE_JAVA_CLASS = "JavaClass";
    public static final String PICK_TYPE_SQL = "Sql";
    public static final String PICK_TYPE_INITIATOR = "Initiator";
    public static final String PICK_TYPE_EXECUTOR = "Executor";
    public static final String PICK_TYPE_PARTICIPANT = "Participant";
    public static final String PICK_TYPE_RELEVANT_DATA = "RelevantData";

    private static UserDao dao;

    public static UserDao getDao() {
        return dao;
    }

    public static void setDao(UserDao dao) {
        UserHome.dao = dao;
    }

    private static UserService service;

    public static UserService getService() {
        return service;
    }

    public static void setService(UserService service) {
        UserHome.service = service;
    }

}
