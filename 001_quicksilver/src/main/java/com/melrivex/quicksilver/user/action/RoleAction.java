/*
 * Role actions add nothing to the inherited entity actions.
 */
package com.melrivex.quicksilver.user.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.user.model.RoleModel;

public interface RoleAction extends EntityAction<RoleModel> {

}
