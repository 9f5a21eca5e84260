package com.melrivex.quicksilver.privilege.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.privilege.model.RolePrivilegeModel;

/**
 * Generic entity actions for role privileges, plus configuring one role's privileges and exporting
 * the granted ones as a file.
 */
public interface RolePrivilegeAction extends EntityAction<RolePrivilegeModel> {

	/**
	 * 准备角色权限配置页面。
	 * 
	 * @param ac 执行上下文
	 * @return 返回页面加载时需要的数据
	 */
	PageResult prepareConfig(ActionContext ac);

	/**
	 * 保存角色权限。
	 * 
	 * @param ac 执行上下文
	 * @return 返回保存处理结果
	 */
	DataResult saveConfig(ActionContext ac);

	/**
	 * 导出角色已授权的权限。
	 * 
	 * @param ac 执行上下文
	 * @return 返回导出的文件
	 */
	FileResult export(ActionContext ac);

}
