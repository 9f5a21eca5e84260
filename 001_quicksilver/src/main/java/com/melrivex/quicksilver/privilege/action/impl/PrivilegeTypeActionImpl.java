/*
 * Passes the privilege type unit identifier and model class to the generic entity action base and
 * adds nothing else, so all of its behaviour is inherited.
 */
package com.melrivex.quicksilver.privilege.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.privilege.action.PrivilegeTypeAction;
import com.melrivex.quicksilver.privilege.model.PrivilegeTypeModel;

public class PrivilegeTypeActionImpl extends EntityActionImpl<PrivilegeTypeModel> implements PrivilegeTypeAction {

	public PrivilegeTypeActionImpl() {
		super(PrivilegeTypeHome.UNIT_ID, PrivilegeTypeModel.class);
	}

}
