package com.melrivex.quicksilver.integration.action;

import com.melrivex.quicksilver.base.action.BaseAction;

/**
 * Token操作接口
 *
 */
public interface TokenAction extends BaseAction {

}
