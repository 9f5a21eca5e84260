package com.melrivex.quicksilver.layout.action;

import com.melrivex.quicksilver.base.action.TreeEntityAction;
import com.melrivex.quicksilver.layout.model.FieldGroupModel;

/**
 * Field Group
 *
 */

public interface FieldGroupAction extends TreeEntityAction<FieldGroupModel> {
}
