package com.melrivex.quicksilver.integration.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.integration.model.LocalApiGroupModel;

/**
 * 本地API组操作接口
 *
 */
public interface LocalApiGroupAction extends EntityAction<LocalApiGroupModel> {
}
