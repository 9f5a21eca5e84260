package com.melrivex.quicksilver.thirdpartycertification.service;

import com.melrivex.quicksilver.base.service.BaseService;
import com.melrivex.quicksilver.base.type.ServiceContext;

import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public interface ThirdPartyCertificationService extends BaseService {

    boolean isEnableADServer(ServiceContext sc);

    String getDisplayDomain(ServiceContext sc);

    /**
     * Login into quicksilver by AD.
     * 
     * @param session
     * @param ipAddress
     * @param loginName
     * @param password
     * @param language
     */
    void thirdPartyLogin(ServiceContext sc, HttpSession session, String ipAddress, String loginName, String password, String language);

    JSONObject getThirdPartySystemParamter(ServiceContext sc);

}
