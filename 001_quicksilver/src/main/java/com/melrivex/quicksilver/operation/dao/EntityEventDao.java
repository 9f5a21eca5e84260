/*
 * Declares lookups of entity event rows for a unit: every event of the unit, those narrowed by
 * event code and occasion, a dataset form for SQL export, and an existence check for a save-form
 * event.
 */
package com.melrivex.quicksilver.operation.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.operation.model.EntityEventModel;

import java.util.List;
import java.util.UUID;

public interface EntityEventDao extends EntityDao<EntityEventModel> {

    public List<EntityEventModel> getItems(DaoContext dc, UUID unitId);
    
    public List<EntityEventModel> getItems(DaoContext dc, UUID unitId, String eventCode, String occasion);
    
    public DataSet<EntityEventModel> getItemsForSqlExport(DaoContext dc, UUID unitId);
    
    /**
     * Unlike the other methods it takes no DaoContext, so its result cannot depend on the caller's
     * language.
     */
    public boolean hasSaveFormEvent(UUID unitId, String eventCode);
    
}
