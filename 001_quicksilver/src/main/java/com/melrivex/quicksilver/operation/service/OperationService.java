/*
 * Declares operations that are looked up by code and run step by step, either with no entity or
 * against an entity and form, returning a UUID, plus export SQL for one operation.
 */
package com.melrivex.quicksilver.operation.service;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.operation.model.OperationModel;

import java.util.UUID;

public interface OperationService extends EntityService<OperationModel> {

    String getSqlText(ServiceContext sc, UUID operationId);

    void execute(ServiceContext sc, String code, UUID masterUnitId, UUID masterEntityId);

    UUID execute(ServiceContext sc, String code, UUID masterUnitId, UUID masterEntityId, UUID entityId, Record form);

}
