/*
 * Reads the visible view items of a unit and marks which one is the anchor. getItems keeps only
 * rows with FVisible = 1, orders them by FIndex and caches them in the "qs_viewitem" region per
 * language and unit id. setAnchor rewrites the anchor flag of every view item of the unit in one
 * update on TsViewItem.
 */
package com.melrivex.quicksilver.layout.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.layout.ViewItemHome;
import com.melrivex.quicksilver.layout.dao.ViewItemDao;
import com.melrivex.quicksilver.layout.model.ViewItemModel;
import com.melrivex.quicksilver.unit.UnitHome;

import java.util.List;
import java.util.UUID;

/**
 * ViewItemDao Implementation.
 * 
 */
public class ViewItemDaoImpl extends EntityDaoImpl<ViewItemModel> implements ViewItemDao {

    public ViewItemDaoImpl() {
        // Binds the base entity DAO to the view item unit id and model class.
        super(ViewItemHome.UNIT_ID, ViewItemModel.class);
    }

    @Override
    @CacheResult(region = "qs_viewitem", key = "items/<0.getLanguage()>/<1>")
    public List<ViewItemModel> getItems(DaoContext dc, UUID unitId) {
        String table = UnitHome.getDao().getFetchTarget(dc, ViewItemHome.UNIT_ID);
        String sql = "select * from " + table + " where FUnitId=? and FVisible=1 order by FIndex";
        return getExecutor().getObjectList(ViewItemModel.class, sql, unitId);
    }

    @Override
    public void setAnchor(DaoContext dc, UUID unitId, UUID itemId) {
        // One statement sets FIsAnchor to 1 on the chosen item and 0 on every other item of the
        // unit. This leaves at most one anchor, and none if itemId is not in that unit.
        String sql = "update TsViewItem"
                + " set FIsAnchor = case when FId=? then 1 else 0 end"
                + " where FUnitId=?";
        // The item id goes first because the CASE placeholder precedes the unit filter in the SQL.
        getExecutor().execute(sql, itemId, unitId);
    }
}
