package com.melrivex.quicksilver.layout.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.layout.model.ListFilterModel;

/**
 * List Filter
 *
 */

public interface ListFilterAction extends EntityAction<ListFilterModel> {
}
