/*
 * Reads the fields placed in a view item, ordered by FIndex. getItems resolves the table through
 * the unit DAO's fetch target and caches per language and view item id in the "qs_viewitem" region
 * under the "fields" key. That region also holds the "items" and "buttonsJson" entries of the
 * other view item DAOs. getItemsForSqlExport gathers the field rows of all view items of a unit
 * from TsViewItemField and TsViewItem, grouped by view item and then index.
 */
package com.melrivex.quicksilver.layout.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.layout.ViewItemFieldHome;
import com.melrivex.quicksilver.layout.dao.ViewItemFieldDao;
import com.melrivex.quicksilver.layout.model.ViewItemFieldModel;
import com.melrivex.quicksilver.unit.UnitHome;

import java.util.List;
import java.util.UUID;

/**
 * ViewItemFieldDao Implementation.
 * 
 */
public class ViewItemFieldDaoImpl extends EntityDaoImpl<ViewItemFieldModel> implements ViewItemFieldDao {

    public ViewItemFieldDaoImpl() {
        // Binds the base entity DAO to the view item field unit id and model class.
        super(ViewItemFieldHome.UNIT_ID, ViewItemFieldModel.class);
    }

    @Override
    @CacheResult(region = "qs_viewitem", key = "fields/<0.getLanguage()>/<1>")
    public List<ViewItemFieldModel> getItems(DaoContext dc, UUID viewItemId) {
        String table = UnitHome.getDao().getFetchTarget(dc, ViewItemFieldHome.UNIT_ID);
        // Only the view item id filters the rows; visibility of the owning view item is not
        // checked here.
        String sql = "select * from " + table + " where FViewItemId=? order by FIndex";
        return getExecutor().getObjectList(ViewItemFieldModel.class, sql, viewItemId);
    }

    @Override
    public DataSet<?> getItemsForSqlExport(DaoContext dc, UUID unitId) {
        // Uses a subquery on TsViewItem to reach the unit, so fields of every view item of the
        // unit are exported, including hidden ones that getItems of the view item DAO would skip.
        String sql = " select * from TsViewItemField"
                + " where FViewItemId in (" 
                + " select FId from TsViewItem"
                + " where FUnitId = ?"
                + " )"
                + " order by FViewItemId, FIndex";
        return getExecutor().getDataSet(sql, unitId);
    }
}
