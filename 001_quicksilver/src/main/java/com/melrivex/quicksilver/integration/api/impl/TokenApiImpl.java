/*
 * Ends a session by taking the token from the call context and, when one is present, asking the
 * token service to discard it by its id.
 */
package com.melrivex.quicksilver.integration.api.impl;

import com.melrivex.quicksilver.base.api.impl.BaseApiImpl;
import com.melrivex.quicksilver.base.type.ApiContext;
import com.melrivex.quicksilver.base.type.JsonResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.integration.TokenHome;
import com.melrivex.quicksilver.integration.annotation.Api;
import com.melrivex.quicksilver.integration.api.TokenApi;
import com.melrivex.quicksilver.integration.model.Token;

public class TokenApiImpl extends BaseApiImpl implements TokenApi {

    /**
     * Bound to the path discard with isTokenRequired false, so a call with no token still reaches
     * this method and does nothing.
     */
    @Override
    @Api(path = "discard", isTokenRequired = false)
    public JsonResult discard(ApiContext ac) {
        ServiceContext sc = ac.getServiceContext();
        Token token = ac.getToken();
        if (token != null) {
            TokenHome.getService().discard(sc, token.getId());
        }
        // Returns null in both branches; this call builds no result body.
        return null;
    }
}
