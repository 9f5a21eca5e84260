/*
 * Ties the generic entity action to list filters by fixing its unit id and model class; every
 * other behaviour is inherited unchanged.
 */
package com.melrivex.quicksilver.layout.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.layout.ListFilterHome;
import com.melrivex.quicksilver.layout.action.ListFilterAction;
import com.melrivex.quicksilver.layout.model.ListFilterModel;

/**
 * List Filter
 *
 */

public class ListFilterActionImpl extends EntityActionImpl<ListFilterModel> implements ListFilterAction {

	public ListFilterActionImpl() {
		// Hands the base the ListFilterHome unit id and the ListFilterModel class, since the
		// constructor takes no arguments of its own.
		super(ListFilterHome.UNIT_ID, ListFilterModel.class);
	}
}
