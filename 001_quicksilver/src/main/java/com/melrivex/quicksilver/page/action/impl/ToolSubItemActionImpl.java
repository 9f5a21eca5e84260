/*
 * Generic entity actions for ToolSubItemModel, bound to ToolSubItemHome.UNIT_ID through the
 * constructor, with nothing added or overridden.
 */
package com.melrivex.quicksilver.page.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.page.ToolSubItemHome;
import com.melrivex.quicksilver.page.action.ToolSubItemAction;
import com.melrivex.quicksilver.page.model.ToolSubItemModel;

public class ToolSubItemActionImpl extends EntityActionImpl<ToolSubItemModel> implements ToolSubItemAction {

    public ToolSubItemActionImpl() {
        super(ToolSubItemHome.UNIT_ID, ToolSubItemModel.class);
    }

}
