/*
 * Handles requests for field grid column records entirely through the inherited EntityActionImpl,
 * bound to that unit's id and to FieldGridColumnModel as the model class.
 */
package com.melrivex.quicksilver.unit.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.unit.FieldGridColumnHome;
import com.melrivex.quicksilver.unit.action.FieldGridColumnAction;
import com.melrivex.quicksilver.unit.model.FieldGridColumnModel;

public class FieldGridColumnActionImpl extends EntityActionImpl<FieldGridColumnModel> implements FieldGridColumnAction {

    public FieldGridColumnActionImpl() {
        super(FieldGridColumnHome.UNIT_ID, FieldGridColumnModel.class);
    }
}
