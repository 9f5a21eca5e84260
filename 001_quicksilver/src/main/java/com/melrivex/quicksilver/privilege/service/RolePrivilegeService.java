package com.melrivex.quicksilver.privilege.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.privilege.model.RolePrivilegeModel;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 角色功能块权限服务
 */
public interface RolePrivilegeService
	extends EntityService<RolePrivilegeModel>
{

	/**
	 * 获取设置角色功能块权限所需的数据
	 *
	 * @param sc 服务上下文
	 * @param roleId 角色ID
	 * @return 设置角色功能块权限所需的数据
	 */
	JSONObject getConfigJson(ServiceContext sc, UUID roleId);

	/**
	 * 设置角色各功能块权限
	 *
	 * @param sc 服务上下文
	 * @param roleId 角色ID
	 * @param rolePrivileges 角色功能块权限列表
	 */
	void setRolePrivileges(ServiceContext sc, UUID roleId,
		RolePrivilegeModel[] rolePrivileges);
}
