/*
 * Provides remote API parameter records with the inherited entity operations; its only member is a
 * constructor passing the parameter unit id and model class to the base class, and no method is
 * overridden.
 */
package com.melrivex.quicksilver.integration.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.integration.RemoteApiParameterHome;
import com.melrivex.quicksilver.integration.action.RemoteApiParameterAction;
import com.melrivex.quicksilver.integration.model.RemoteApiParameterModel;

/**
 * 远程API参数操作实现类
 *
 */
public class RemoteApiParameterActionImpl extends EntityActionImpl<RemoteApiParameterModel> implements RemoteApiParameterAction {

    /**
     * 构造方法
     */
    public RemoteApiParameterActionImpl() {
        super(RemoteApiParameterHome.UNIT_ID, RemoteApiParameterModel.class);
    }
}
