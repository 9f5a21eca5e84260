/*
 * Handles requests for field grid link records entirely through the inherited EntityActionImpl,
 * bound to that unit's id and to FieldGridLinkModel as the model class.
 */
package com.melrivex.quicksilver.unit.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.unit.FieldGridLinkHome;
import com.melrivex.quicksilver.unit.action.FieldGridLinkAction;
import com.melrivex.quicksilver.unit.model.FieldGridLinkModel;

public class FieldGridLinkActionImpl extends EntityActionImpl<FieldGridLinkModel> implements FieldGridLinkAction {

    public FieldGridLinkActionImpl() {
        super(FieldGridLinkHome.UNIT_ID, FieldGridLinkModel.class);
    }
}
