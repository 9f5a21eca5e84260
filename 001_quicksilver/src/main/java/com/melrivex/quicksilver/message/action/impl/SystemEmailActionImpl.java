/*
 * Gives system email records the generic entity actions, bound to the system email unit ID and
 * model.
 */
package com.melrivex.quicksilver.message.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.message.SystemEmailHome;
import com.melrivex.quicksilver.message.action.SystemEmailAction;
import com.melrivex.quicksilver.message.model.SystemEmailModel;

/**
 * 邮件管理Action的实现类
 */
public class SystemEmailActionImpl extends EntityActionImpl<SystemEmailModel> implements SystemEmailAction {

	/**
	 * Passes the unit ID and model class so the base action knows which entity it serves.
	 */
	public SystemEmailActionImpl() {
		super(SystemEmailHome.UNIT_ID, SystemEmailModel.class);
	}

}
