package com.melrivex.quicksilver.unit.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.unit.model.FieldGridColumnModel;

/**
 * Action for {@link FieldGridColumnModel} entity.
 *
 */
public interface FieldGridColumnAction extends EntityAction<FieldGridColumnModel>
{
}
