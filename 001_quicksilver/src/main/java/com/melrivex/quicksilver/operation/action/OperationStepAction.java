package com.melrivex.quicksilver.operation.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.operation.model.OperationStepModel;

/**
 * Defines the client-facing actions of operation steps.
 */
public abstract interface OperationStepAction extends EntityAction<OperationStepModel> {
}
