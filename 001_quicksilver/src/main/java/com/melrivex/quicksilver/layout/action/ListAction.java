package com.melrivex.quicksilver.layout.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.layout.model.ListModel;

/**
 * List Page
 *
 */

public interface ListAction extends EntityAction<ListModel> {
}
