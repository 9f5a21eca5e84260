/*
 * Declares the operation-step service, adding nothing beyond the generic entity service contract.
 */
package com.melrivex.quicksilver.operation.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.operation.model.OperationStepModel;

public interface OperationStepService extends EntityService<OperationStepModel> {
}
