/*
 * Supplies local API records with the generic entity operations by passing the local API unit id
 * and model class to the base class constructor; nothing is overridden.
 */
package com.melrivex.quicksilver.integration.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.integration.LocalApiHome;
import com.melrivex.quicksilver.integration.action.LocalApiAction;
import com.melrivex.quicksilver.integration.model.LocalApiModel;

/**
 * 本地API操作实现类
 *
 */
public class LocalApiActionImpl extends EntityActionImpl<LocalApiModel> implements LocalApiAction {

    /**
     * 构造方法
     */
    public LocalApiActionImpl() {
        super(LocalApiHome.UNIT_ID, LocalApiModel.class);
    }
}
