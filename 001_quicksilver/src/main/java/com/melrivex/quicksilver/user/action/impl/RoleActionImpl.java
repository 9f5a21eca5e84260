/*
 * Role actions are the inherited entity actions, bound to roles by the unit id and model class
 * given to the superclass.
 */
package com.melrivex.quicksilver.user.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.user.RoleHome;
import com.melrivex.quicksilver.user.action.RoleAction;
import com.melrivex.quicksilver.user.model.RoleModel;

public class RoleActionImpl extends EntityActionImpl<RoleModel> implements RoleAction {

    public RoleActionImpl() {
        super(RoleHome.UNIT_ID, RoleModel.class);
    }

}
