/*
 * Looks up local APIs by their FPath column. The lookup that may miss is cached in the qs_openapi
 * region, keyed by the path argument, and the strict lookup is built on it. Through this, a
 * missing path becomes a SystemException with the message key Qs.LocalApi.NotExist, and the path
 * is its argument.
 */
package com.melrivex.quicksilver.integration.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.integration.LocalApiHome;
import com.melrivex.quicksilver.integration.dao.LocalApiDao;
import com.melrivex.quicksilver.integration.model.LocalApiModel;

public class LocalApiDaoImpl extends EntityDaoImpl<LocalApiModel> implements LocalApiDao {

    public LocalApiDaoImpl() {
        super(LocalApiHome.UNIT_ID, LocalApiModel.class);
    }

    @Override
    @CacheResult(region = "qs_openapi", key = "optItem/<1>")
    public LocalApiModel optItem(DaoContext dc, String path) {
        String sql = "select * from TsLocalApi where FPath = ?";
        return getExecutor().getObject(LocalApiModel.class, sql, path);
    }

    @Override
    public LocalApiModel getItem(DaoContext dc, String path) {
        // Goes through optItem so both lookups share one query, and a null result becomes an
        // error.
        LocalApiModel item = optItem(dc, path);
        if (item == null) {
            throw new SystemException("Qs.LocalApi.NotExist", path);
        }
        return item;
    }
}
