package com.melrivex.quicksilver.message.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.message.model.SystemMessageModel;

/**
 * 系统消息管理Action的接口
 */
public interface SystemMessageAction extends EntityAction<SystemMessageModel> {
	/**
	 * 获得待办消息
	 * @param ac ActionContext
	 * @return DataResult
	 */
	public DataResult getTodoItems(ActionContext ac);
	
	/**
	 * 获得未读消息数
	 * @param ac ActionContext
	 * @return DataResult
	 */
	public DataResult getNewItemCount(ActionContext ac);

	/**
	 * 设置为已读
	 * @param ac ActionContext
	 * @return DataResult
	 */
	public DataResult read(ActionContext ac);

	/**
	 * 设置全部消息为已读
	 * @param ac ActionContext
	 * @return DataResult
	 */
	public DataResult readAll(ActionContext ac);
	
}
