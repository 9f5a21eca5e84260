/*
 * Adds no members; every operation comes from EntityAction bound to PrivilegeTypeModel.
 */
package com.melrivex.quicksilver.privilege.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.privilege.model.PrivilegeTypeModel;

public interface PrivilegeTypeAction extends EntityAction<PrivilegeTypeModel> {

}
