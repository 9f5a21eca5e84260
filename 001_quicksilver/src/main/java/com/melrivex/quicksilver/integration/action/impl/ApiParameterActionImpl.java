/*
 * Gives API parameter records the generic entity operations; its only code is a constructor that
 * passes the parameter unit id and model class to the base class.
 */
package com.melrivex.quicksilver.integration.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.integration.ApiParameterHome;
import com.melrivex.quicksilver.integration.action.ApiParameterAction;
import com.melrivex.quicksilver.integration.model.ApiParameterModel;

/**
 * API参数操作实现类
 *
 */
public class ApiParameterActionImpl extends EntityActionImpl<ApiParameterModel> implements ApiParameterAction {

    /**
     * 构造方法
     */
    public ApiParameterActionImpl() {
        super(ApiParameterHome.UNIT_ID, ApiParameterModel.class);
    }
}
