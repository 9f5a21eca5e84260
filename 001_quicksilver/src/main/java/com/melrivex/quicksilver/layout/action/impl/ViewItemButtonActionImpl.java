/*
 * Binds the generic entity action to view item buttons by passing the base class the button unit
 * id and model class, adding no behaviour of its own.
 */
package com.melrivex.quicksilver.layout.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.layout.ViewItemButtonHome;
import com.melrivex.quicksilver.layout.action.ViewItemButtonAction;
import com.melrivex.quicksilver.layout.model.ViewItemButtonModel;

public class ViewItemButtonActionImpl extends EntityActionImpl<ViewItemButtonModel> implements ViewItemButtonAction {

    public ViewItemButtonActionImpl() {
        super(ViewItemButtonHome.UNIT_ID, ViewItemButtonModel.class);
    }

}
