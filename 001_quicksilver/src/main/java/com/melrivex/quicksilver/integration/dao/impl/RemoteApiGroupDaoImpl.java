/*
 * Reads remote API groups from TsRemoteApiGroup, by FId through the overridden inherited lookup or
 * by FCode. Both overloads cache into the qs_remoteapigroup region with the key pattern optItem
 * plus the second argument. When no row matches, both return the executor's result without any
 * check, so callers deal with the empty case.
 */
package com.melrivex.quicksilver.integration.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.integration.RemoteApiGroupHome;
import com.melrivex.quicksilver.integration.dao.RemoteApiGroupDao;
import com.melrivex.quicksilver.integration.model.RemoteApiGroupModel;

import java.util.UUID;

public class RemoteApiGroupDaoImpl extends EntityDaoImpl<RemoteApiGroupModel> implements RemoteApiGroupDao {

    public RemoteApiGroupDaoImpl() {
        super(RemoteApiGroupHome.UNIT_ID, RemoteApiGroupModel.class);
    }

    @Override
    @CacheResult(region = "qs_remoteapigroup", key = "optItem/<1>")
    public RemoteApiGroupModel optItem(DaoContext dc, UUID entityId) {
        String sql = "select * from TsRemoteApiGroup where FId = ?";
        return getExecutor().getObject(RemoteApiGroupModel.class, sql, entityId);
    }

    @Override
    @CacheResult(region = "qs_remoteapigroup", key = "optItem/<1>")
    public RemoteApiGroupModel optItem(DaoContext dc, String code) {
        String sql = "select * from TsRemoteApiGroup where FCode = ?";
        return getExecutor().getObject(RemoteApiGroupModel.class, sql, code);
    }
}
