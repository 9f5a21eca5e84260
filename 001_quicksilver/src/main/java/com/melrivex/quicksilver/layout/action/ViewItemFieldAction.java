package com.melrivex.quicksilver.layout.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.layout.model.ViewItemFieldModel;

/**
 * View Item Field
 *
 */

public interface ViewItemFieldAction extends EntityAction<ViewItemFieldModel> {
}
