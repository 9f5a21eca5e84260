package com.melrivex.quicksilver.integration.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.integration.model.RemoteApiGroupModel;

/**
 * 远程API组操作接口
 *
 */
public interface RemoteApiGroupAction extends EntityAction<RemoteApiGroupModel> {
}
