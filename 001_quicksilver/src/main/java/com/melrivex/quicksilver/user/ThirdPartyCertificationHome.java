/*
 * Static holder for the third-party certification unit: its fixed id, cache region, the string
 * codes of its modes, and the DAO and service. OnlineUserActionImpl.prepareLogin reaches this
 * unit's service to decide whether the login page offers domain login, so setService must have run
 * before the login page is prepared.
 */
package com.melrivex.quicksilver.user;

import com.melrivex.quicksilver.user.dao.ThirdPartyCertificationDao;
import com.melrivex.quicksilver.user.service.ThirdPartyCertificationService;

import java.util.UUID;

public class ThirdPartyCertificationHome {

    public static final UUID UNIT_ID = UUID.fromString("887741ca-b847-4352-8cd5-2f0474f5046f");

    public static final String CACHE_REGION = "qs_thirdpartycertification";

    public static final String PVM_DEFAULT = "Default";
    public static final String PVM_HTTP = "Http";
    public static final String PVM_ACTIVE_DIRECTORY = "ActiveDirectory";

    private static ThirdPartyCertificationDao dao;

    public static ThirdPartyCertificationDao getDao() {
        return dao;
    }

    public static void setDao(ThirdPartyCertificationDao dao) {
        ThirdPartyCertificationHome.dao = dao;
    }

    private static ThirdPartyCertificationService service;

    public static ThirdPartyCertificationService getService() {
        return service;
    }

    public static void setService(ThirdPartyCertificationService service) {
        ThirdPartyCertificationHome.service = service;
    }
}
