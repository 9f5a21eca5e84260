/*
 * Declares step lookups: the steps of a single operation, keyed by operation id, and the steps of
 * every operation in a unit, keyed by unit id, as a dataset for SQL export.
 */
package com.melrivex.quicksilver.operation.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.operation.model.OperationStepModel;

import java.util.List;
import java.util.UUID;

public interface OperationStepDao extends EntityDao<OperationStepModel> {
    
    public List<OperationStepModel> getItems(DaoContext dc, UUID operationId);
    
    public DataSet<OperationStepModel> getItemsForSqlExport(DaoContext dc, UUID unitId);
    
}
