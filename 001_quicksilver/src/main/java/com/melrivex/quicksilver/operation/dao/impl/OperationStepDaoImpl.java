/*
 * Reads operation steps from TsOperationStep through the inherited executor. The steps of one
 * operation come back in FIndex order and are annotated for caching per language and operation id.
 * The export gathers the steps of a whole unit by joining each step to its operation and filtering
 * on that operation's FUnitId.
 */
package com.melrivex.quicksilver.operation.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.operation.OperationStepHome;
import com.melrivex.quicksilver.operation.dao.OperationStepDao;
import com.melrivex.quicksilver.operation.model.OperationStepModel;

import java.util.List;
import java.util.UUID;

public class OperationStepDaoImpl extends EntityDaoImpl<OperationStepModel>
        implements OperationStepDao {
    
    public OperationStepDaoImpl() {
        super(OperationStepHome.UNIT_ID, OperationStepModel.class);
    }
    
    /**
     * Key example: language en and operation id P give items/en/P.
     */
    @Override
    @CacheResult(region="qs_operationstep", key="items/<0.getLanguage()>/<1>")
    public List<OperationStepModel> getItems(DaoContext dc, UUID operationId) {
        String sql = "select * from TsOperationStep where FOperationId = ? order by FIndex";
        return getExecutor().getObjectList(OperationStepModel.class, sql, new Object[] { operationId });
    }
    
    @Override
    public DataSet<OperationStepModel> getItemsForSqlExport(DaoContext dc, UUID unitId) {
        // The inner join drops steps whose operation row is missing. Ordering by operation code
        // and then by step index keeps each operation's steps together and in step order.
        String sql = " select TsOperationStep.* from TsOperationStep" +
                " inner join TsOperation on TsOperation.FId = TsOperationStep.FOperationId" +
                " where TsOperation.FUnitId = ? order by TsOperation.FCode, TsOperationStep.FIndex";
        return getExecutor().getDataSet(OperationStepModel.class, sql, new Object[] { unitId });
    }
    
}
