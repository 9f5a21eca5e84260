/*
 * Declares the user API: the generic entity API over UserModel, plus applyToken, which answers
 * with a JsonResult.
 */
package com.melrivex.quicksilver.user.api;

import com.melrivex.quicksilver.base.api.EntityApi;
import com.melrivex.quicksilver.base.type.ApiContext;
import com.melrivex.quicksilver.base.type.JsonResult;
import com.melrivex.quicksilver.user.model.UserModel;

public interface UserApi extends EntityApi<UserModel> {

    JsonResult applyToken(ApiContext ac);

}
