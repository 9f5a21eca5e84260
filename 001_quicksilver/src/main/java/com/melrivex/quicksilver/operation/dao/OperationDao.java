/*
 * Declares operation lookups: one operation found by its code, and all operations of a unit as a
 * dataset for SQL export.
 */
package com.melrivex.quicksilver.operation.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.operation.model.OperationModel;

import java.util.UUID;

public interface OperationDao extends EntityDao<OperationModel> {

    public OperationModel getItem(DaoContext dc, String code);
    
    public DataSet<OperationModel> getItemsForSqlExport(DaoContext dc, UUID unitId);
    
}
