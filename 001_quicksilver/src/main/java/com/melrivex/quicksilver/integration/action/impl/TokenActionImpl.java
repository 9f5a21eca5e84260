package com.melrivex.quicksilver.integration.action.impl;

import com.melrivex.quicksilver.base.action.impl.BaseActionImpl;
import com.melrivex.quicksilver.integration.action.TokenAction;

/**
 * Token操作实现类
 *
 */
public class TokenActionImpl extends BaseActionImpl implements TokenAction {

}
