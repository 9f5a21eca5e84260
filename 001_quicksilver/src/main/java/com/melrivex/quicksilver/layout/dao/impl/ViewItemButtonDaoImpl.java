/*
 * Reads the buttons configured for a view item, ordered by FIndex. getItems resolves the table
 * through the unit DAO's fetch target and caches per language and view item id in the
 * "qs_viewitem" region. That region is shared with the view item and view item field DAOs.
 * getItemsForSqlExport collects the buttons of every view item of a unit straight from
 * TsViewItemButton and TsViewItem, grouped by view item and then by index.
 */
package com.melrivex.quicksilver.layout.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.layout.ViewItemButtonHome;
import com.melrivex.quicksilver.layout.dao.ViewItemButtonDao;
import com.melrivex.quicksilver.layout.model.ViewItemButtonModel;
import com.melrivex.quicksilver.unit.UnitHome;

import java.util.List;
import java.util.UUID;

/**
 * ViewItemButtonDao Implementation.
 * 
 */
public class ViewItemButtonDaoImpl extends EntityDaoImpl<ViewItemButtonModel> implements ViewItemButtonDao {

    public ViewItemButtonDaoImpl() {
        // Binds the base entity DAO to the view item button unit id and model class.
        super(ViewItemButtonHome.UNIT_ID, ViewItemButtonModel.class);
    }

    @Override
    @CacheResult(region = "qs_viewitem", key = "buttonsJson/<0.getLanguage()>/<1>")
    public List<ViewItemButtonModel> getItems(DaoContext dc, UUID viewItemId) {
        String table = UnitHome.getDao().getFetchTarget(dc, ViewItemButtonHome.UNIT_ID);
        String sql = "select * from " + table + " where FViewItemId=? order by FIndex";
        return getExecutor().getObjectList(ViewItemButtonModel.class, sql, viewItemId);
    }

    @Override
    public DataSet<?> getItemsForSqlExport(DaoContext dc, UUID unitId) {
        // View items are matched by unit through a subquery, so buttons of any view item of the
        // unit are exported, visible or not.
        String sql = " select * from TsViewItemButton"
                + " where FViewItemId in (" 
                + " select FId from TsViewItem"
                + " where FUnitId = ?"
                + " )"
                + " order by FViewItemId, FIndex";
        return getExecutor().getDataSet(sql, unitId);
    }
}
