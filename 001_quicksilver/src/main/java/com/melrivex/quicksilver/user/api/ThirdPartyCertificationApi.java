/*
 * Declares the single autoLogin entry point, which takes the whole ApiContext and returns nothing.
 */
package com.melrivex.quicksilver.user.api;

import com.melrivex.quicksilver.base.api.BaseApi;
import com.melrivex.quicksilver.base.type.ApiContext;

public interface ThirdPartyCertificationApi extends BaseApi {

    void autoLogin(ApiContext ac);

}
