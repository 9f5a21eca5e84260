/*
 * Reads remote APIs from TsRemoteApi by FCode, and caches the lookup that may miss in the
 * qs_remoteapi region. The strict getItem is built on that lookup. When nothing matches, getItem
 * fetches the unit record for RemoteApiHome.UNIT_ID, so that the error can name the entity type by
 * the unit's display name rather than by a fixed string.
 */
package com.melrivex.quicksilver.integration.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.integration.RemoteApiHome;
import com.melrivex.quicksilver.integration.dao.RemoteApiDao;
import com.melrivex.quicksilver.integration.model.RemoteApiModel;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

public class RemoteApiDaoImpl extends EntityDaoImpl<RemoteApiModel> implements RemoteApiDao {

    public RemoteApiDaoImpl() {
        super(RemoteApiHome.UNIT_ID, RemoteApiModel.class);
    }

    @Override
    @CacheResult(region = "qs_remoteapi", key = "optItem/<1>")
    public RemoteApiModel optItem(DaoContext dc, String code) {
        String sql = "select * from TsRemoteApi where FCode = ?";
        return getExecutor().getObject(RemoteApiModel.class, sql, code);
    }

    @Override
    public RemoteApiModel getItem(DaoContext dc, String code) {
        RemoteApiModel item = optItem(dc, code);
        if (item == null) {
            // This unit lookup runs only on the miss path, to fill the first argument of the
            // Qs.Entity.NotExistByCode message; the code is the second.
            UnitModel unit = UnitHome.getDao().getItem(dc, RemoteApiHome.UNIT_ID);
            throw new SystemException("Qs.Entity.NotExistByCode", unit.getName(), code);
        }
        return item;
    }
}
