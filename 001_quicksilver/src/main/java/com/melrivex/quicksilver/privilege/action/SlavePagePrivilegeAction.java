/*
 * Extends the generic entity actions with two operations that take only an execution context. The
 * page preparation returns a PageResult, and the save returns a DataResult.
 */
package com.melrivex.quicksilver.privilege.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.privilege.model.SlavePagePrivilegeModel;

public interface SlavePagePrivilegeAction extends EntityAction<SlavePagePrivilegeModel> {

	/**
	 * 准备从页面权限管理页面。
	 * 
	 * @param ac 执行上下文
	 * @return 返回页面加载时需要的数据
	 */
	PageResult prepareForMaster(ActionContext ac);

	/**
	 * 保存从页面权限。
	 * 
	 * @param ac 执行上下文
	 * @return 返回保存处理结果
	 */
	DataResult saveConfigs(ActionContext ac);

}
