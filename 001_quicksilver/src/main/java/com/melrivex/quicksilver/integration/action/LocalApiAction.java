package com.melrivex.quicksilver.integration.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.integration.model.LocalApiModel;

/**
 * 本地API操作接口
 *
 */
public interface LocalApiAction extends EntityAction<LocalApiModel> {
}
