/*
 * Binds the generic tree entity action to the field group unit id and model class; all behaviour
 * comes from TreeEntityActionImpl.
 */
package com.melrivex.quicksilver.layout.action.impl;

import com.melrivex.quicksilver.base.action.impl.TreeEntityActionImpl;
import com.melrivex.quicksilver.layout.FieldGroupHome;
import com.melrivex.quicksilver.layout.action.FieldGroupAction;
import com.melrivex.quicksilver.layout.model.FieldGroupModel;

/**
 * Field Group
 *
 */

public class FieldGroupActionImpl extends TreeEntityActionImpl<FieldGroupModel> implements FieldGroupAction {

	public FieldGroupActionImpl() {
		super(FieldGroupHome.UNIT_ID, FieldGroupModel.class);
	}
}
