/*
 * Gives API records the generic entity operations by handing the API unit id and model class to
 * the shared base implementation.
 */
package com.melrivex.quicksilver.integration.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.integration.ApiHome;
import com.melrivex.quicksilver.integration.action.ApiAction;
import com.melrivex.quicksilver.integration.model.ApiModel;

/**
 * API操作实现类
 *
 */
public class ApiActionImpl extends EntityActionImpl<ApiModel> implements ApiAction {

    /**
     * 构造方法
     */
    public ApiActionImpl() {
        // Takes no arguments, so every instance is bound to the same unit.
        super(ApiHome.UNIT_ID, ApiModel.class);
    }
}
