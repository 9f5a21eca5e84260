/*
 * Handles requests for field button records entirely through the inherited EntityActionImpl, bound
 * to the field button unit's id and FieldButtonModel.
 */
package com.melrivex.quicksilver.unit.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.unit.FieldButtonHome;
import com.melrivex.quicksilver.unit.action.FieldButtonAction;
import com.melrivex.quicksilver.unit.model.FieldButtonModel;

public class FieldButtonActionImpl extends EntityActionImpl<FieldButtonModel> implements FieldButtonAction {

    public FieldButtonActionImpl() {
        super(FieldButtonHome.UNIT_ID, FieldButtonModel.class);
    }
}
