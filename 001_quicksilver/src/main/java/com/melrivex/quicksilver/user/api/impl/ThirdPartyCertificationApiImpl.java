/*
 * Logs a user in from an outside system. autoLogin reads the login name and token from the request
 * and checks the token by posting both to a configured verify URL. It then starts an online
 * session for that user and redirects to the main frame. A ServiceContext built from the chosen
 * language is installed as the default before the user lookup. Any exception along the way,
 * including the feature being switched off, ends in a redirect back to the entry page with a
 * failure code and a URL-encoded, length-capped message.
 */
package com.melrivex.quicksilver.user.api.impl;

import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.exception.ExceptionUtil;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.http.HttpQuery;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.filter.ContextFilter;
import com.melrivex.quicksilver.base.api.impl.BaseApiImpl;
import com.melrivex.quicksilver.base.type.ApiContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.integration.annotation.Api;
import com.melrivex.quicksilver.user.OnlineUserHome;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.api.ThirdPartyCertificationApi;
import com.melrivex.quicksilver.user.model.UserModel;
import com.melrivex.quicksilver.user.type.LoginOptions;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThirdPartyCertificationApiImpl extends BaseApiImpl implements ThirdPartyCertificationApi {

    private static final Logger logger = LoggerFactory.getLogger(ThirdPartyCertificationApiImpl.class);

    /**
     * Callable without an API token, per its annotation. The steps run in order: feature check,
     * language and cookie, token verification, user lookup, login, redirect.
     */
    @Override
    @Api(path = "/user/autologin", isTokenRequired = false, isFullPowers = true, isAlwaysEnabled = true)
    public void autoLogin(ApiContext ac) {
        HttpServletRequest request = ac.getRequest();
        HttpServletResponse response = ac.getResponse();
        try {
            if (!QsParameter.isOuterLoginEnabled()) {
                throw new SystemException("Qs.Auth.OuterLoginNotEnabled");
            }
            String loginName = request.getParameter("loginName");
            String token = request.getParameter("token");
            String language = request.getParameter("language");
            // An empty or absent language parameter falls back to the language ContextFilter
            // derives from the request.
            if (StringUtil.isEmpty(language)) {
                language = ContextFilter.getLangugae(request);
            }
            // Store language into user's COOKIE
            Cookie cookie = new Cookie("Language", language);
            // Kept for one year (60*60*24*365 = 31,536,000 seconds) on the root path, so every
            // page sees it. It is written before the token check, so failed attempts also set it.
            cookie.setMaxAge(60 * 60 * 24 * 365);
            cookie.setPath("/");
            response.addCookie(cookie);
            logger.debug("SSO login: loginName={}, language={}", loginName, language);
            // Made the default instance before the user lookup and login that follow.
            ServiceContext sc = new ServiceContext(null, language);
            ServiceContext.setDefaultInstance(sc);
            // Must run before the lookup and login. It throws on any rejection, so no session
            // starts for a token that did not pass.
            verifyOuterAutoLoginToken(loginName, token);
            UserModel user = UserHome.getService().getItem(sc, loginName);
            LoginOptions options = new LoginOptions();
            options.setRequest(request);
            options.setUserId(user.getId());
            options.setLanguage(language);
            options.setAuthType("OuterLogin");
            // The auth source records the same verify URL that was just used to check the token.
            options.setAuthSource(QsParameter.getOuterLoginVerifyUrl());
            OnlineUserHome.getService().login(options);
            response.sendRedirect("../../Qs.MainFrame.page");
        } catch (Exception e) {
            logger.error("Outer auto login failed", e);
            // jumpCode tells the entry page which failure occurred. A description is appended only
            // when the exception yields a non-empty message.
            String url = "../../?jumpCode=OuterLoginFailed";
            String message = ExceptionUtil.getMessage(e);
            if (!StringUtil.isEmpty(message)) {
                url += "&description=" + getEncodedDescription(message);
            }
            try {
                response.sendRedirect(url);
            } catch (Exception ex) {
                throw ExceptionUtil.getRuntimeException(ex);
            }
        }
    }

    /**
     * Throws unless the verify server answers 200 with a JSON body whose 'success' is true. It
     * returns nothing, so reaching the end means the token passed.
     */
    private void verifyOuterAutoLoginToken(String loginName, String token) {
        String url = QsParameter.getOuterLoginVerifyUrl();
        // An unset verify URL stops the login before any request is made.
        if (StringUtil.isEmpty(url)) {
            throw new SystemException("Qs.Auth.OuterLoginVerifyUrlMissing");
        }
        JSONObject requestBody = new JSONObject()
                .put("loginName", loginName)
                .put("token", token);
        HttpQuery query = new HttpQuery(url);
        query.setConnectionTimeout(10000);
        String responseText;
        try {
            query.post(requestBody);
            responseText = query.getResponseText();
        } catch (Exception e) {
            logger.error("Failed to connect to verify server. url=" + url, e);
            throw new SystemException("Qs.Auth.OuterLoginVerifyHttpError", -1);
        }
        int status = query.getStatus();
        if (status != 200) {
            logger.error("Status code is not 200. url=" + url + ", status=" + status);
            throw new SystemException("Qs.Auth.OuterLoginVerifyHttpError", status);
        }
        // A body that is not JSON, or that lacks a boolean 'success', gives
        // OuterLoginVerifyResponseInvalid. An explicit false gives the business error
        // OuterLoginVerifyFailed.
        try {
            JSONObject responseJson = new JSONObject(responseText);
            if (!responseJson.getBoolean("success")) {
                throw new BusinessException("Qs.Auth.OuterLoginVerifyFailed");
            }
        } catch (JSONException e) {
            logger.error("Invalid JSON format or 'success' attribute not exists: " + responseText, e);
            throw new SystemException("Qs.Auth.OuterLoginVerifyResponseInvalid");
        }
    }

    /**
     * Encodes the description as a URI component chunk by chunk, stopping before the result would
     * pass 1800 characters. The cut always falls between encoded chunks.
     */
    private String getEncodedDescription(String description) {
        // Max length of the encoded description in the query string
        int maxLength = 1800;

        StringBuilder sb = new StringBuilder();
        int n = description.length(), size;
        for (int i = 0; i < n; i += size) {
            // Each Chinese character is encoded as '%XX%YY%ZZ'
            size = (maxLength - sb.length()) / 12;
            // Takes at least one character per step so the loop advances, and never goes past the
            // end. For example, with 1795 characters used, 5/12 = 0 becomes 1.
            size = Math.min(n - i, Math.max(1, size));
            String encoded = StringUtil.encodeURIComponent(description.substring(i, i + size));
            // A chunk that would overflow is dropped whole and encoding stops. For example, 1795
            // plus a 9-character '%XX%YY%ZZ' gives 1804, which is over 1800.
            if (encoded.length() + sb.length() > maxLength) {
                break;
            }
            sb.append(encoded);
        }
        return sb.toString();
    }

}
