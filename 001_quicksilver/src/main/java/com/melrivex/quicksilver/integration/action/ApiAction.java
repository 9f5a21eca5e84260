package com.melrivex.quicksilver.integration.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.integration.model.ApiModel;

/**
 * API操作接口
 *
 */
public interface ApiAction extends EntityAction<ApiModel> {
}
