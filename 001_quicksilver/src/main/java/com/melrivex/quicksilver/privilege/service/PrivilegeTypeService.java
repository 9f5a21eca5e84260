package com.melrivex.quicksilver.privilege.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.privilege.model.PrivilegeTypeModel;

/**
 * 权限类别服务
 */
public interface PrivilegeTypeService extends EntityService<PrivilegeTypeModel>
{

}
