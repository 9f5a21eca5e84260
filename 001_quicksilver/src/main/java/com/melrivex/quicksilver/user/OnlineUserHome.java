/*
 * Static holder for the online user unit: its fixed id, cache region, string codes for login-name
 * encryption and authentication type, and the DAO and service that OnlineUserActionImpl reaches
 * through the getters once the setters have run.
 */
package com.melrivex.quicksilver.user;

import com.melrivex.quicksilver.user.dao.OnlineUserDao;
import com.melrivex.quicksilver.user.service.OnlineUserService;

import java.util.UUID;

public class OnlineUserHome {

    public static final UUID UNIT_ID = UUID.fromString("e4da095a-1f19-41f5-af6a-f43258569516");

    public static final String CACHE_REGION = "qs_onlineuser";

    /**
     * Compared with the login request's "encryption" argument. Only the base64 value makes
     * OnlineUserActionImpl.login decode the name and password. Any other value, including none,
     * leaves them as sent.
     */
    public static final String ENCRYPTION_PLAIN = "plain";
    public static final String ENCRYPTION_BASE64 = "base64";

    public static final String AUTHTYPE_SYSTEM = "System";
    public static final String AUTHTYPE_REMOTE_SERVER = "RemoteServer";
    public static final String AUTHTYPE_ACTIVE_DIRECTORY = "ActiveDirectory";

    private static OnlineUserService service;

    public static OnlineUserService getService() {
        return service;
    }

    public static void setService(OnlineUserService service) {
        OnlineUserHome.service = service;
    }

    private static OnlineUserDao dao;

    public static OnlineUserDao getDao() {
        return dao;
    }

    public static void setDao(OnlineUserDao dao) {
        OnlineUserHome.dao = dao;
    }

}
