package com.melrivex.quicksilver.layout.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.layout.model.ViewItemButtonModel;

/**
 * View Item Button
 *
 */

public interface ViewItemButtonAction extends EntityAction<ViewItemButtonModel> {
}
