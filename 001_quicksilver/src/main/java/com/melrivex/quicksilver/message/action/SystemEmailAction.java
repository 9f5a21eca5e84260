package com.melrivex.quicksilver.message.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.message.model.SystemEmailModel;

/**
 * 邮件管理Action的接口
 */
public interface SystemEmailAction extends EntityAction<SystemEmailModel> {

}
