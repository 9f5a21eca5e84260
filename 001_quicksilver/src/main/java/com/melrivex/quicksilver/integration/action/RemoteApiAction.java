package com.melrivex.quicksilver.integration.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.integration.model.RemoteApiModel;

/**
 * 远程API操作接口
 *
 */
public interface RemoteApiAction extends EntityAction<RemoteApiModel> {
}
