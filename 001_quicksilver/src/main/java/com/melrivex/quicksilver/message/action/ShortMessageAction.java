package com.melrivex.quicksilver.message.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.message.model.ShortMessageModel;

/**
 * 短信管理Action的接口
 */
public interface ShortMessageAction extends EntityAction<ShortMessageModel> {

}
