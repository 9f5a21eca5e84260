/*
 * Reads the color rows attached to a unit, ordered by FIndex. getItems takes its table name from
 * the unit DAO's fetch target and caches the list in the "qs_listcolor" region per language and
 * unit id. getItemsForSqlExport runs the same filter and order against TsListColor by name, is not
 * cached, and returns a DataSet for export.
 */
package com.melrivex.quicksilver.layout.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.layout.ListColorHome;
import com.melrivex.quicksilver.layout.dao.ListColorDao;
import com.melrivex.quicksilver.layout.model.ListColorModel;
import com.melrivex.quicksilver.unit.UnitHome;

import java.util.List;
import java.util.UUID;

/**
 * ListColor Dao Implementation.
 * 
 */
public class ListColorDaoImpl extends EntityDaoImpl<ListColorModel> implements ListColorDao {

    public ListColorDaoImpl() {
        // Binds the base entity DAO to the list color unit id and model class, which the inherited
        // members rely on.
        super(ListColorHome.UNIT_ID, ListColorModel.class);
    }
    
    @Override
    @CacheResult(region = "qs_listcolor", key = "items/<0.getLanguage()>/<1>")
    public List<ListColorModel> getItems(DaoContext dc, UUID unitId) {
        // The table is resolved per call from the DaoContext rather than fixed, so the cached read
        // and the export query may address different tables.
        String table = UnitHome.getDao().getFetchTarget(dc, ListColorHome.UNIT_ID);
        String sql = "select * from " + table
                + " where FUnitId = ? order by FIndex";
        return getExecutor().getObjectList(ListColorModel.class, sql, unitId);
    }

    @Override
    public DataSet<ListColorModel> getItemsForSqlExport(DaoContext dc, UUID unitId) {
        // Export names TsListColor directly instead of asking the unit DAO for a fetch target,
        // unlike getItems.
        String sql = "select * from TsListColor"
                + " where FUnitId = ? order by FIndex";
        return getExecutor().getDataSet(ListColorModel.class, sql, unitId);
    }
}
