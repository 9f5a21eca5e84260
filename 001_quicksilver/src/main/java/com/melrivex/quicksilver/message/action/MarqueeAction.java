package com.melrivex.quicksilver.message.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.message.model.MarqueeModel;

/**
 * 公告管理Action的接口
 */
public interface MarqueeAction extends EntityAction<MarqueeModel> {
	/**
	 * 发布公告与公告取消操作
	 * @param ac ActionContext
	 * @return DataResult
	 */
	public DataResult publish(ActionContext ac);

	/**
	 * 获得有效公告
	 * @param ac ActionContext
	 * @return DataResult
	 */
	public DataResult getActiveItems(ActionContext ac);

}
