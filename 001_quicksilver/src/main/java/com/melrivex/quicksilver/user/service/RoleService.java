/*
 * Role entity service that adds nothing to the generic EntityService operations.
 */
package com.melrivex.quicksilver.user.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.user.model.RoleModel;

public interface RoleService extends EntityService<RoleModel> {
}
