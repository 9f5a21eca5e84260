/*
 * Loads operations from TsOperation through the inherited executor. A lookup by code is annotated
 * for caching per language and code, and it throws a SystemException when no row matches, so it
 * never returns null. The unit-wide export dataset is read without caching and is ordered by code.
 */
package com.melrivex.quicksilver.operation.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.operation.OperationHome;
import com.melrivex.quicksilver.operation.dao.OperationDao;
import com.melrivex.quicksilver.operation.model.OperationModel;

import java.util.UUID;

public class OperationDaoImpl extends EntityDaoImpl<OperationModel>
        implements OperationDao {
    
    public OperationDaoImpl() {
        super(OperationHome.UNIT_ID, OperationModel.class);
    }
    
    /**
     * Key example: language en and code X give item/en/X.
     */
    @Override
    @CacheResult(region="qs_operation", key="item/<0.getLanguage()>/<1>")
    public OperationModel getItem(DaoContext dc, String code) {
        String sql = "select * from TsOperation where FCode = ?";
        OperationModel item = getExecutor().getObject(OperationModel.class, sql, new Object[] { code });
        // A missing code becomes an error carrying the message key Qs.Operation.NotExist with the
        // code as its argument.
        if(item == null) {
            throw new SystemException("Qs.Operation.NotExist", code);
        }
        return item;
    }
    
    @Override
    public DataSet<OperationModel> getItemsForSqlExport(DaoContext dc, UUID unitId) {
        String sql = "select * from TsOperation where FUnitId = ? order by FCode";
        return getExecutor().getDataSet(OperationModel.class, sql, new Object[] { unitId });
    }
    
}
