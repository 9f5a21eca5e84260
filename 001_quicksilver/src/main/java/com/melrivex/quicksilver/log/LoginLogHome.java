/*
 * Static registry for the login-log unit. It keeps the unit id, the cache region name, and string
 * codes for login actions and authentication types, plus a DAO and service that stay null until
 * their setters run.
 */
package com.melrivex.quicksilver.log;

import com.melrivex.quicksilver.log.dao.LoginLogDao;
import com.melrivex.quicksilver.log.service.LoginLogService;

import java.util.UUID;

/**
 * 登录日志主目录<br>
 *
 */
public class LoginLogHome {

    public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000001008");
    public static final String CACHE_REGION = "qs_loginlog";

    /**
     * Action codes are literal strings, so any code that compares against them depends on this
     * exact spelling; each one names a way a session started, ended or failed.
     */
    public static final String ACTION_LOGIN = "Login";
    public static final String ACTION_LOGOUT = "Logout";
    public static final String ACTION_TIMEOUT = "Timeout";
    public static final String ACTION_CLOSE_BROWSER = "CloseBrowser";
    public static final String ACTION_KICK_OUT = "KickOut";
    public static final String ACTION_CROWD_OUT = "CrowdOut";
    public static final String ACTION_RELOGIN_OUT = "ReloginOut";
    public static final String ACTION_LOGIN_FAILURE = "LoginFalure";

    /**
     * Authentication type codes, also plain strings, each naming one way a user may have been
     * authenticated at login.
     */
    public static final String AUTHTYPE_DEFAULT = "Default";
    public static final String AUTHTYPE_HTTP = "Http";
    public static final String AUTHTYPE_ACTIVE_DIRECTORY = "ActiveDirectory";
    public static final String AUTHTYPE_CUSTOM_VERIFIER = "CustomVerifier";
    public static final String AUTHTYPE_OUTER_LOGIN = "OuterLogin";

    private static LoginLogDao dao;
    private static LoginLogService service;

    public static LoginLogDao getDao() {
        return dao;
    }

    public static void setDao(LoginLogDao dao) {
        LoginLogHome.dao = dao;
    }

    public static LoginLogService getService() {
        return service;
    }

    public static void setService(LoginLogService service) {
        LoginLogHome.service = service;
    }
}
