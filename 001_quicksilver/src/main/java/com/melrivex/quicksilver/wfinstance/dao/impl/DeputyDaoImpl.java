/*
 * Reads and writes the TwDeputy table, whose rows pair a user (FUserId) with a deputy (FDeputyId).
 * The three lookups each run one query through the inherited executor and cache their result in
 * the qs_deputy region under a key built from the passed id. The add method inserts new pairs for
 * one user and does not touch that cache region.
 */
package com.melrivex.quicksilver.wfinstance.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.SetUtil;
import com.melrivex.common.basic.util.UuidUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.wfinstance.DeputyHome;
import com.melrivex.quicksilver.wfinstance.dao.DeputyDao;
import com.melrivex.quicksilver.wfinstance.model.DeputyModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class DeputyDaoImpl extends EntityDaoImpl<DeputyModel> implements DeputyDao {

    public DeputyDaoImpl() {
        super(DeputyHome.UNIT_ID, DeputyModel.class);
    }

    @Override
    @CacheResult(region = "qs_deputy", key = "getUserIdsByDeputyId/<1>")
    public List<UUID> getUserIdsByDeputyId(DaoContext dc, UUID deputyId) {
        String sql = "select FUserId from TwDeputy where FDeputyId=?";
        return getExecutor().getUuidList(sql, new Object[] {deputyId});
    }

    @Override
    @CacheResult(region = "qs_deputy", key = "getUserIdsNotOnGuard/<1>")
    public List<UUID> getUserIdsNotOnGuard(DaoContext dc, UUID deputyId) {
        // Narrows the deputy's users to those whose TsUser row has FOnGuard = 0. The subquery
        // supplies the candidates, so a deputy with no pairs yields an empty list.
        String sql = " select FId from TsUser where FId in ( select FUserId from TwDeputy where FDeputyId=? ) and FOnGuard=0";
        return getExecutor().getUuidList(sql, new Object[] {deputyId});
    }

    @Override
    @CacheResult(region = "qs_deputy", key = "getDeputyIdsByUserId/<1>")
    public List<UUID> getDeputyIdsByUserId(DaoContext dc, UUID userId) {
        String sql = "select FDeputyId from TwDeputy where FUserId=?";
        return getExecutor().getUuidList(sql, new Object[] {userId});
    }

    @Override
    public void add(DaoContext dc, UUID userId, UUID[] deputyIds) {
        String sql = "select FDeputyId from TwDeputy where FUserId=?";
        // Loads the deputies already paired with this user so the loop can skip them. For example,
        // with existing {A} and deputyIds [A, B], only one row is built, for B, and it gets a
        // fresh random FId.
        Set<UUID> existingIds = SetUtil.toSet(getExecutor().getUuidList(sql, new Object[] {userId}));
        sql = "insert into TwDeputy set FId=?, FUserId=?, FDeputyId=?";
        List<Object[]> insertArgs = new ArrayList<Object[]>();
        for (UUID deputyId : deputyIds) {
            if (!existingIds.contains(deputyId))
                insertArgs.add(new Object[] {UuidUtil.randomUuid(), userId,deputyId});
        }
        // When every requested deputy is already paired, or deputyIds is empty, no batch is sent.
        if (!insertArgs.isEmpty())
            getExecutor().executeBatch(sql, ArrayUtil.toArray(Object[].class, insertArgs));
    }

}
