package com.melrivex.quicksilver.integration.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.integration.model.RemoteApiParameterModel;

/**
 * 远程API参数操作接口
 *
 */
public interface RemoteApiParameterAction extends EntityAction<RemoteApiParameterModel> {
}
