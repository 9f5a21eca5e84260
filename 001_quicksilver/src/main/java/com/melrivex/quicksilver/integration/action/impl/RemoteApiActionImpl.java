/*
 * Gives remote API records the inherited entity operations; the no-argument constructor passes the
 * remote API unit id and model class to the base class, overriding nothing.
 */
package com.melrivex.quicksilver.integration.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.integration.RemoteApiHome;
import com.melrivex.quicksilver.integration.action.RemoteApiAction;
import com.melrivex.quicksilver.integration.model.RemoteApiModel;

/**
 * 远程API操作实现类
 *
 */
public class RemoteApiActionImpl extends EntityActionImpl<RemoteApiModel> implements RemoteApiAction {

    /**
     * 构造方法
     */
    public RemoteApiActionImpl() {
        super(RemoteApiHome.UNIT_ID, RemoteApiModel.class);
    }
}
