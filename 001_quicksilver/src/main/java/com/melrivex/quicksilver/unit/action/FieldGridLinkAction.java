package com.melrivex.quicksilver.unit.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.unit.model.FieldGridLinkModel;

/**
 * Action for {@link FieldGridLinkModel} entity.
 *
 */
public interface FieldGridLinkAction extends EntityAction<FieldGridLinkModel>
{
}
