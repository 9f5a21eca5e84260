/*
 * Gives remote API group records the inherited entity operations by passing the group unit id and
 * model class to the base constructor; no method is overridden or added.
 */
package com.melrivex.quicksilver.integration.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.integration.RemoteApiGroupHome;
import com.melrivex.quicksilver.integration.action.RemoteApiGroupAction;
import com.melrivex.quicksilver.integration.model.RemoteApiGroupModel;

/**
 * 远程API组操作实现类
 *
 */
public class RemoteApiGroupActionImpl extends EntityActionImpl<RemoteApiGroupModel> implements RemoteApiGroupAction {

    /**
     * 构造方法
     */
    public RemoteApiGroupActionImpl() {
        super(RemoteApiGroupHome.UNIT_ID, RemoteApiGroupModel.class);
    }
}
