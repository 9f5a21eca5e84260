/*
 * Gives token configuration records the inherited entity operations by passing the token
 * configuration unit id and model class to the base constructor; nothing is overridden or added.
 */
package com.melrivex.quicksilver.integration.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.integration.TokenConfigHome;
import com.melrivex.quicksilver.integration.action.TokenConfigAction;
import com.melrivex.quicksilver.integration.model.TokenConfigModel;

/**
 * Token配置操作实现类
 *
 */
public class TokenConfigActionImpl extends EntityActionImpl<TokenConfigModel> implements TokenConfigAction {

    /**
     * 构造方法
     */
    public TokenConfigActionImpl() {
        super(TokenConfigHome.UNIT_ID, TokenConfigModel.class);
    }
}
