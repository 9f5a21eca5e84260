/*
 * Gives short message records the generic entity actions, bound to the short message unit ID and
 * model.
 */
package com.melrivex.quicksilver.message.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.message.ShortMessageHome;
import com.melrivex.quicksilver.message.action.ShortMessageAction;
import com.melrivex.quicksilver.message.model.ShortMessageModel;

/**
 * 短信管理Action的实现类
 */
public class ShortMessageActionImpl extends EntityActionImpl<ShortMessageModel> implements ShortMessageAction {

	/**
	 * Passes the unit ID and model class so the base action knows which entity it serves.
	 */
	public ShortMessageActionImpl() {
		super(ShortMessageHome.UNIT_ID, ShortMessageModel.class);
	}

}
