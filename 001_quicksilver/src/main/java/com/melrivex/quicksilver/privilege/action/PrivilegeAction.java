package com.melrivex.quicksilver.privilege.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.privilege.model.PrivilegeModel;

/**
 * Actions for the privilege unit on top of the generic entity actions. They cover data privileges
 * per master entity, slave-unit privileges, unit and user accessible fields, and global privilege
 * checks. Every method takes all its input from the ActionContext arguments.
 */
public interface PrivilegeAction extends EntityAction<PrivilegeModel> {

	/**
	 * 获取数据权限列表数据。
	 * 
	 * @param ac 执行上下文
	 * @return 返回数据权限列表数据
	 */
	DataResult getDataPrivilegeListData(ActionContext ac);

	/**
	 * 准备数据权限列表页面。
	 * 
	 * @param ac 执行上下文
	 * @return 返回数据权限列表页面
	 */
	PageResult prepareDataPrivilege(ActionContext ac);

	/**
	 * 保存数据权限列表。
	 * 
	 * @param ac 执行上下文
	 * @return 返回保存处理结果
	 */
	DataResult saveDataPrivileges(ActionContext ac);

	/**
	 * 删除数据权限。
	 * 
	 * @param ac 执行上下文
	 * @return 返回删除处理结果
	 */
	DataResult deleteDataPrivileges(ActionContext ac);

	/**
	 * 准备单位管理权限列表页面。
	 * 
	 * @param ac 执行上下文
	 * @return 返回单位权限页面加载时需要的数据
	 */
	PageResult prepareUnitPrivilegeList(ActionContext ac);

	/**
	 * 保存从单位权限。
	 * 
	 * @param ac 执行上下文
	 * @return 返回保存处理结果
	 */
	DataResult saveSlaveUnitPrivilege(ActionContext ac);

	/**
	 * 准备单位可访问字段列表页面。
	 * 
	 * @param ac 执行上下文
	 * @return 返回页面加载时需要的数据
	 */
	PageResult prepareUnitAccessFieldConfig(ActionContext ac);

	/**
	 * 获取单位可访问字段。
	 * 
	 * @param ac 执行上下文
	 * @return 返回单位可访问字段
	 */
	DataResult getUnitAccessFields(ActionContext ac);

	/**
	 * 设置单位可访问字段。
	 * 
	 * @param ac 执行上下文
	 * @return 返回保存处理结果
	 */
	DataResult setUnitAccessFields(ActionContext ac);

	/**
	 * 准备用户可访问字段配置页面。
	 * 
	 * @param ac 执行上下文
	 * @return 返回页面加载时需要的数据
	 */
	PageResult prepareUserAccessFieldConfig(ActionContext ac);

	/**
	 * 获取用户可访问字段可配置的字段。
	 * 
	 * @param ac 执行上下文
	 * @return 返回可配置的字段
	 */
	DataResult getPrivilegableFields(ActionContext ac);

	/**
	 * 设置用户可访问字段。
	 * 
	 * @param ac 执行上下文
	 * @return 返回保存处理结果
	 */
	DataResult setUserAccessFields(ActionContext ac);

	/**
	 * 检查当前用户是否拥有指定的全局权限。
	 * 
	 * @param ac 执行上下文
	 * @return 返回检查处理结果
	 */
	DataResult checkGlobalPrivilege(ActionContext ac);

}
