package com.melrivex.quicksilver.integration.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.integration.model.ApiParameterModel;

/**
 * API参数操作接口
 *
 */
public interface ApiParameterAction extends EntityAction<ApiParameterModel> {
}
