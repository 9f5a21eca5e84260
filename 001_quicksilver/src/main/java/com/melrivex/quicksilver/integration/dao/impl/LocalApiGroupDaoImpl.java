/*
 * Reads local API groups from TsLocalApiGroup. One lookup goes by FId and one by FCode, and each
 * result is cached in the qs_localapigroup region. The by-id lookup overrides the inherited method
 * of the same signature, so callers that look a group up by id also get the cached query.
 */
package com.melrivex.quicksilver.integration.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.integration.LocalApiGroupHome;
import com.melrivex.quicksilver.integration.dao.LocalApiGroupDao;
import com.melrivex.quicksilver.integration.model.LocalApiGroupModel;

import java.util.UUID;

public class LocalApiGroupDaoImpl extends EntityDaoImpl<LocalApiGroupModel> implements LocalApiGroupDao {

    public LocalApiGroupDaoImpl() {
        super(LocalApiGroupHome.UNIT_ID, LocalApiGroupModel.class);
    }

    @Override
    @CacheResult(region = "qs_localapigroup", key = "optItem/<1>")
    public LocalApiGroupModel optItem(DaoContext dc, UUID entityId) {
        String sql = "select * from TsLocalApiGroup where FId = ?";
        return getExecutor().getObject(LocalApiGroupModel.class, sql, entityId);
    }

    @Override
    @CacheResult(region = "qs_localapigroup", key = "optItem/<1>")
    public LocalApiGroupModel optItem(DaoContext dc, String code) {
        String sql = "select * from TsLocalApiGroup where FCode = ?";
        return getExecutor().getObject(LocalApiGroupModel.class, sql, code);
    }
}
