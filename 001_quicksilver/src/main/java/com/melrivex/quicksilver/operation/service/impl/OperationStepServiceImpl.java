/*
 * Persists operation steps through the generic entity service and clears the operation-step cache
 * after each create, update, delete and reorder, so a later lookup reloads steps from storage.
 */
package com.melrivex.quicksilver.operation.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.operation.OperationStepHome;
import com.melrivex.quicksilver.operation.model.OperationStepModel;
import com.melrivex.quicksilver.operation.service.OperationStepService;

import java.util.UUID;

public class OperationStepServiceImpl extends EntityServiceImpl<OperationStepModel> implements OperationStepService {

    public OperationStepServiceImpl() {
        // Binds the generic service to the operation-step unit and model class.
        super(OperationStepHome.UNIT_ID, OperationStepModel.class);
    }

    @Override
    public UUID create(ServiceContext sc, OperationStepModel entity) {
        UUID entityId = super.create(sc, entity);
        // Clearing comes after the base call, so a failed create leaves the cache as it was.
        CacheHome.getCache("qs_operationstep").clear();
        return entityId;
    }

    @Override
    public void delete(ServiceContext sc, UUID entityId) {
        super.delete(sc, entityId);
        CacheHome.getCache("qs_operationstep").clear();
    }

    @Override
    public void update(ServiceContext sc, UUID entityId, OperationStepModel entity) {
        super.update(sc, entityId, entity);
        CacheHome.getCache("qs_operationstep").clear();
    }

    @Override
    public void saveIndex(ServiceContext sc, UUID[] entityIds, int[] indices, int[] levels, String[] serials) {
        super.saveIndex(sc, entityIds, indices, levels, serials);
        // Reordering clears too, since saved indices change the order in which an operation runs
        // its steps.
        CacheHome.getCache("qs_operationstep").clear();
    }
    
}
