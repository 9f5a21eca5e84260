package com.melrivex.quicksilver.message.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.message.model.NoticeModel;

/**
 * 系统/公共通知管理Action的接口
 */
public interface NoticeAction extends EntityAction<NoticeModel> {
	/**
	 * 获得系统/公共通知的发送介质
	 * @param ac ActionContext
	 * @return DataResult
	 */
	public DataResult getMedias(ActionContext ac);

}
