/*
 * Looks up list filters by their code in the table the unit DAO names as the fetch target for the
 * list filter unit. getItem caches hits in the "qs_listfilter" region by code alone and throws
 * Qs.Entity.NotExistByCode with the unit's name when no row matches. optItem runs the same query
 * without the cache and returns the executor's result as is, so callers choose between failing and
 * tolerating a missing code.
 */
package com.melrivex.quicksilver.layout.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.layout.ListFilterHome;
import com.melrivex.quicksilver.layout.dao.ListFilterDao;
import com.melrivex.quicksilver.layout.model.ListFilterModel;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

/**
 * ListFilter Dao Implementation.
 * 
 */
public class ListFilterDaoImpl extends EntityDaoImpl<ListFilterModel> implements ListFilterDao {

    public ListFilterDaoImpl() {
        // Binds the base entity DAO to the list filter unit id and model class.
        super(ListFilterHome.UNIT_ID, ListFilterModel.class);
    }

    /**
     * The key ignores the language, so every language shares one cached filter per code; a missing
     * code is thrown rather than cached and is queried again on the next call.
     */
    @Override
    @CacheResult(region = "qs_listfilter", key = "item/<1>")
    public ListFilterModel getItem(DaoContext dc, String code) {
        String table = UnitHome.getDao().getFetchTarget(dc, ListFilterHome.UNIT_ID);
        String sql = "select * from " + table + " where FCode = ?";
        ListFilterModel filter = getExecutor().getObject(ListFilterModel.class, sql, code);
        if (filter != null) {
            return filter;
        }
        // Fail
        UnitModel unit = UnitHome.getDao().getItem(dc, ListFilterHome.UNIT_ID);
        throw new SystemException("Qs.Entity.NotExistByCode", unit.getName(), code);
    }

    @Override
    public ListFilterModel optItem(DaoContext dc, String code) {
        String table = UnitHome.getDao().getFetchTarget(dc, ListFilterHome.UNIT_ID);
        String sql = "select * from " + table + " where FCode = ?";
        return getExecutor().getObject(ListFilterModel.class, sql, code);
    }

}
