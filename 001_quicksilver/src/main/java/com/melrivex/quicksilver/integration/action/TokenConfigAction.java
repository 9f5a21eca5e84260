package com.melrivex.quicksilver.integration.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.integration.model.TokenConfigModel;

/**
 * Token配置操作接口
 *
 */
public interface TokenConfigAction extends EntityAction<TokenConfigModel> {

}
