/*
 * Declares the call that discards the caller's token, which ends the session.
 */
package com.melrivex.quicksilver.integration.api;

import com.melrivex.quicksilver.base.api.BaseApi;
import com.melrivex.quicksilver.base.type.ApiContext;
import com.melrivex.quicksilver.base.type.JsonResult;

public interface TokenApi extends BaseApi {

    /**
     * 废除Token，即注销
     */
    JsonResult discard(ApiContext ac);
}
