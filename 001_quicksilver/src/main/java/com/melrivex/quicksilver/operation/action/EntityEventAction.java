package com.melrivex.quicksilver.operation.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.operation.model.EntityEventModel;

/**
 * Defines the client-facing actions of entity events.
 */
public abstract interface EntityEventAction extends EntityAction<EntityEventModel> {
}
