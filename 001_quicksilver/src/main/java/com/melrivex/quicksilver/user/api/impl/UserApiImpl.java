/*
 * Exposes the user entity over the API and adds token issuing. applyToken checks a login name and
 * password through the user service, stores a new User token for that account, and returns the
 * token id with the user's name. Generic entity operations come from EntityApiImpl, which the
 * constructor binds to the user unit.
 */
package com.melrivex.quicksilver.user.api.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.api.impl.EntityApiImpl;
import com.melrivex.quicksilver.base.type.ApiContext;
import com.melrivex.quicksilver.base.type.JsonResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.integration.TokenHome;
import com.melrivex.quicksilver.integration.annotation.Api;
import com.melrivex.quicksilver.integration.annotation.ApiAttribute;
import com.melrivex.quicksilver.integration.model.Token;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.api.UserApi;
import com.melrivex.quicksilver.user.model.UserModel;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserApiImpl extends EntityApiImpl<UserModel> implements UserApi {

    private static final Logger logger = LoggerFactory.getLogger(UserApiImpl.class);

    public UserApiImpl() {
        super(UserHome.UNIT_ID, UserModel.class);
    }

    /**
     * Apply user token for current user specified by loginName and password
     *
     * @param ac The ApiContext object
     * @return JsonResult object, in which 'tokenId' is the unique identifier of
     *      the applied token, and 'user' is a JSONObject containing 'id' and 'name' attributes
     */
    @Override
    @Api(path = "token/apply", isTokenRequired = false,
            input = {
                    @ApiAttribute(name = "loginName", type = "string", required = true),
                    @ApiAttribute(name = "password", type = "string", required = true),
                    @ApiAttribute(name = "deviceType", type = "string", required = true),
                    @ApiAttribute(name = "language", type = "string"),
            },
            output = {
                    @ApiAttribute(name = "tokenId", type = "uuid", required = true),
                    @ApiAttribute(name = "userName", type = "string", required = true)
            })
    public JsonResult applyToken(ApiContext ac) {
        ServiceContext sc = ac.getServiceContext();
        // Arguments come from the request body JSON, not from query parameters.
        JSONObject args = ac.getRequestJson();
        String loginName = JsonUtil.getString(args, "loginName");
        String password = JsonUtil.getString(args, "password");
        // Language defaults to 'en-us' when absent, and it is stored on the token.
        String language = JsonUtil.getString(args, "language", "en-us");
        logger.debug("Apply user token: loginName={}, language={}", loginName, language);
        // Acts as the credential check: the token is built from the user this call returns.
        UserModel user = UserHome.getService().getItem(sc, loginName, password);
        Token token = new Token();
        // The type 'User', together with the account id and name, ties the token to this user.
        token.setType("User");
        token.setAccountId(user.getId());
        token.setAccountName(user.getName());
        token.setLanguage(language);
        TokenHome.getService().create(sc, token);
        JSONObject userJson = new JSONObject();
        userJson.put("id", user.getId());
        userJson.put("name", user.getName());
        JsonResult result = new JsonResult();
        // tokenId is read only after create has stored the token. The user's name appears both as
        // userName and inside the 'user' object alongside its id.
        result.put("tokenId", token.getId());
        result.put("userName", user.getName());
        result.put("user", userJson);
        return result;
    }

}
