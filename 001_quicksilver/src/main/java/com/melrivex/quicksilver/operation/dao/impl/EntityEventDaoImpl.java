/*
 * Runs parameterised SQL against TsEntityEvent through the inherited executor and maps rows to
 * EntityEventModel. The lookup by code and occasion and the save-form check are annotated for
 * caching in named regions. The unit-wide list and the export dataset carry no cache annotation,
 * so each call queries the table.
 */
package com.melrivex.quicksilver.operation.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.operation.EntityEventHome;
import com.melrivex.quicksilver.operation.dao.EntityEventDao;
import com.melrivex.quicksilver.operation.model.EntityEventModel;

import java.util.List;
import java.util.UUID;

public class EntityEventDaoImpl extends EntityDaoImpl<EntityEventModel>
        implements EntityEventDao {
    
    public EntityEventDaoImpl() {
        // Binds the base DAO to the entity event unit and to EntityEventModel as the row type.
        super(EntityEventHome.UNIT_ID, EntityEventModel.class);
    }
    
    /**
     * The cache key joins the context's language with unit id, event code and occasion; for
     * example language en, unit U, code C and occasion O give items/en/U$C$O. Rows come back in
     * FIndex order.
     */
    @Override
    @CacheResult(region="qs_entityevent", key="items/<0.getLanguage()>/<1>$<2>$<3>")
    public List<EntityEventModel> getItems(DaoContext dc, UUID unitId, String eventCode, String occasion) {
        String sql = " select * from TsEntityEvent where FUnitId = ? and FCode = ? and FOccasion = ? order by FIndex";
        return getExecutor().getObjectList(EntityEventModel.class, sql, new Object[] { unitId, eventCode, occasion });
    }
    
    @Override
    public List<EntityEventModel> getItems(DaoContext dc, UUID unitId) {
        // Orders by code, then occasion descending, then index, so the events of one code stay
        // together.
        String sql = "select * from TsEntityEvent where FUnitId = ? order by FCode, FOccasion desc, FIndex";
        return getExecutor().getObjectList(EntityEventModel.class, sql, new Object[] { unitId });
    }
    
    @Override
    public DataSet<EntityEventModel> getItemsForSqlExport(DaoContext dc, UUID unitId) {
        // Uses the same filter and ordering as the unit-wide list, so the export holds the same
        // rows in the same order, as a DataSet instead of a List.
        String sql = "select * from TsEntityEvent where FUnitId = ? order by FCode, FOccasion desc, FIndex";
        return getExecutor().getDataSet(EntityEventModel.class, sql, new Object[] { unitId });
    }
    
    /**
     * The key holds only unit id and event code, for example hasSaveFormEvent/U/C, and the result
     * is cached in the qs_toolitem region.
     */
    @Override
    @CacheResult(region="qs_toolitem", key="hasSaveFormEvent/<0>/<1>")
    public boolean hasSaveFormEvent(UUID unitId, String eventCode) {
        String sql = "select 1 from TsEntityEvent where FUnitId = ? and FCode = ? and FType = ?";
        // True when at least one row of that unit and code has FType equal to Execution-SaveForm;
        // the occasion is not checked.
        return getExecutor().exists(sql, new Object[] { unitId, eventCode, "Execution-SaveForm" });
    }
    
}
