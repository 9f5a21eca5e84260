package com.melrivex.quicksilver.unit.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.unit.model.FieldButtonModel;

/**
 * Action for {@link FieldButtonModel} entity.
 *
 */
public interface FieldButtonAction extends EntityAction<FieldButtonModel>
{
}
