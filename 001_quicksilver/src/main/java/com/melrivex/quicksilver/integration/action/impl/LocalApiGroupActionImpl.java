/*
 * Supplies local API group records with the inherited entity operations; its one constructor hands
 * the group unit id and model class to the base class, and nothing else is added or overridden.
 */
package com.melrivex.quicksilver.integration.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.integration.LocalApiGroupHome;
import com.melrivex.quicksilver.integration.action.LocalApiGroupAction;
import com.melrivex.quicksilver.integration.model.LocalApiGroupModel;

/**
 * 本地API组操作实现类
 *
 */
public class LocalApiGroupActionImpl extends EntityActionImpl<LocalApiGroupModel> implements LocalApiGroupAction {

    /**
     * 构造方法
     */
    public LocalApiGroupActionImpl() {
        super(LocalApiGroupHome.UNIT_ID, LocalApiGroupModel.class);
    }
}
