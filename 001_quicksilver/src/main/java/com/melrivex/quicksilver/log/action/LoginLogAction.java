package com.melrivex.quicksilver.log.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.log.model.LoginLogModel;

/**
 * LoginLog Action接口
 *
 */
public interface LoginLogAction extends EntityAction<LoginLogModel> {

}
