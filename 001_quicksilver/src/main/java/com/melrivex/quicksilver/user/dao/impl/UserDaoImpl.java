/*
 * Data access for user records, built on the generic entity DAO for the user unit. It also covers
 * roles, managed departments, password history, enabled and guard flags, and a registered-user
 * count. Several reads are cached in the qs_user region through @CacheResult keys. The two writes
 * that go through the base class then remove an item entry from that region. The count cache packs
 * a minute timestamp and a count into one long so that its age can be checked.
 */
package com.melrivex.quicksilver.user.dao.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.SetUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.dao.UserDao;
import com.melrivex.quicksilver.user.model.UserModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class UserDaoImpl extends EntityDaoImpl<UserModel> implements UserDao
{
    public UserDaoImpl()
    {
        super(UserHome.UNIT_ID, UserModel.class);
    }

    /**
     * The cache key is built from the user id (argument 1) and the language of the context
     * (argument 0), so each language gets its own cached entry.
     */
    @Override
    @CacheResult(region = "qs_user", key = "item/<1>/<0.getLanguage()>")
    public UserModel optItem(DaoContext dc, UUID userId)
    {
        return super.optItem(dc, userId);
    }

    /**
     * The match ignores case on both sides: the column goes through lower() and the argument
     * through toLowerCase(), so a null loginName throws before any query runs. The table name
     * comes from the unit's fetch target rather than a fixed name.
     */
    @Override
    public UserModel optItem(DaoContext dc, String loginName)
    {
        String target = UnitHome.getDao().getFetchTarget(dc, UserHome.UNIT_ID);
        String sql = "select * from " + target + " where lower(FLoginName) = ?";
        return getExecutor().getObject(UserModel.class, sql, new Object[] { loginName.toLowerCase() });
    }

    @Override
    public void update(DaoContext dc, UUID entityId, UserModel entity)
    {
        super.update(dc, entityId, entity);
        CacheHome.getCache("qs_user").remove("item/" + entityId);
    }

    @Override
    public void setFieldValue(DaoContext dc, UUID entityId, String fieldName, Object fieldValue)
    {
        super.setFieldValue(dc, entityId, fieldName, fieldValue);
        CacheHome.getCache("qs_user").remove("item/" + entityId);
    }

    /**
     * The result is every role flagged FDefault plus the roles linked to the user in TsRoleUser.
     * The result is cached per user id.
     */
    @Override
    @CacheResult(region = "qs_user", key = "roleIds/<1>")
    public UUID[] getRoleIds(DaoContext dc, UUID userId)
    {
        String sql =
            " select FId from TsRole where FDefault = 1 or FId in (select FRoleId from TsRoleUser where FUserId = ?)";
        List<UUID> list = getExecutor().getUuidList(sql, new Object[] { userId });
        return ArrayUtil.toArray(UUID.class, list);
    }

    /**
     * Setting a new password also clears FPasswordResetKey, so a reset key issued earlier no
     * longer appears on the row.
     */
    @Override
    public void setPassword(DaoContext dc, UUID userId, String password)
    {
        String sql = "update TsUser set FPassword = ?, FPasswordResetKey = null where FId = ?";
        getExecutor().execute(sql, new Object[] { password, userId });
    }

    @Override
    public void setPasswordResetKey(DaoContext dc, UUID userId, String key)
    {
        String sql = "update TsUser set FPasswordResetKey = ? where FId = ?";
        getExecutor().execute(sql, new Object[] { key, userId });
    }

    /**
     * A null or empty array returns a new empty list without querying, which also avoids an empty
     * "in ()" clause. For three ids the placeholder list is "?,?,?", bound in array order.
     */
    @Override
    public List<UserModel> getItemsById(DaoContext dc, UUID[] ids)
    {
        if (ids == null || ids.length == 0)
            return new ArrayList<>();
        String sql = "select * from TsUser where FId in (" + StringUtil.join("?", ids.length, ",") + ")";
        return getExecutor().getObjectList(UserModel.class, sql, (Object[])ids);
    }

    @Override
    public void setEnabled(DaoContext dc, UUID[] userIds, boolean enabled)
    {
        String sql = " update TsUser set FEnabled = ? where FId in (" + StringUtil.join("?", userIds.length) + ")";
        Object[] args = ArrayUtil.join(Object.class, new Object[] { enabled, userIds });
        getExecutor().execute(sql, args);
    }

    /**
     * Both queries bind userId twice. A department counts as managed if FUserId names the user or
     * TsUserManagedDepartment links them. With withSub, D1 qualifies when locate(...) = 1, meaning
     * D1's FTreeSerial begins with the serial of such a department D2. The cache key holds both
     * the user id and the flag.
     */
    @Override
    @CacheResult(region = "qs_user", key = "managedDepartmentIds/<1>$<2>")
    public Set<UUID> getManagedDepartmentIds(DaoContext dc, UUID userId, boolean withSub)
    {
        String sql;
        if (withSub)
        {
            sql =
                " select FId from TsDepartment D1 where exists ("
                    + " select * from TsDepartment D2 where (FUserId = ? or FId in ("
                    + " select FDepartmentId from TsUserManagedDepartment where FUserId = ?"
                    + " )) and locate(D2.FTreeSerial, D1.FTreeSerial) = 1"
                    + " )";
        } else
        {
            sql =
                " select FId from TsDepartment where FUserId = ?"
                    + " or FId in (select FDepartmentId from TsUserManagedDepartment where FUserId = ?)";
        }
        List<UUID> list = getExecutor().getUuidList(sql, new Object[] { userId, userId });
        return SetUtil.toSet(list);
    }

    @Override
    public void setOnGuard(DaoContext dc, UUID userId, boolean onGuard)
    {
        String sql = "update TsUser set FOnGuard=? where FId=?";
        getExecutor().execute(sql, new Object[] { onGuard, userId });
    }

    /**
     * This copies the source user's role links to the target user only. Any links the target
     * already has stay in place, and rows are added next to them without a check for duplicates.
     */
    @Override
    public void copyRelatedData(DaoContext dc, UUID desUserId, UUID srcUserId)
    {
        String sql = "insert into TsRoleUser(FRoleId,  FUserId) select FRoleId, ? from TsRoleUser where FUserId = ?";
        getExecutor().execute(sql, new Object[] { desUserId, srcUserId });
    }

    /**
     * The query returns stored password values newest first, at most limit of them.
     */
    @Override
    public List<String> getRecentPasswords(DaoContext dc, UUID userId, int limit)
    {
        String sql =
            " select FPassword from TsUserPasswordHistory where FUserId = ? order by FHistoryTime desc limit " + limit;
        return getExecutor().getStringList(sql, new Object[] { userId });
    }

    /**
     * The current time is stored as FHistoryTime, which is the column that getRecentPasswords and
     * getLastPasswordHistory sort by.
     */
    @Override
    public void setPasswordHistory(DaoContext dc, UUID userId, String key)
    {
        String sql = "insert into TsUserPasswordHistory set FUserId=?, FPassword=?, FHistoryTime=?";
        getExecutor().execute(sql, new Object[] { userId, key, new Date() });
    }

    @Override
    public Record getLastPasswordHistory(DaoContext dc, UUID userId)
    {
        String sql =
            " select FHistoryTime from TsUserPasswordHistory where FUserId = ? order by FHistoryTime desc limit 1";
        return getExecutor().getRecord(sql, new Object[] { userId });
    }

    @Override
    public void testdb(DaoContext dc)
    {
        String sql = "update TsUser set FDescription = 'a' where FLoginName = 'administrator'";
        getExecutor().execute(sql, new Object[] {});
    }

    /**
     * The count covers enabled users only and leaves out the UserHome.ADMINISTRATOR account.
     */
    @Override
    public int getRegisteredUserCount(DaoContext dc)
    {
        String sql = "select count(*) from TsUser where FId <> ? and FEnabled = 1";
        return getExecutor().getInt(sql, new Object[] { UserHome.ADMINISTRATOR });
    }

    @Override
    public int getRegisteredUserCountInCache(DaoContext dc)
    {
        // high 32 bits: minutes since epoch; low 32 bits: user count
        long countAndTime = getRegisteredUserCountAndTime(dc);
        // The shift recovers the minute stamp. For example, time 1000 and count 5 pack to
        // 1000·2^32 + 5, so >> 32 gives 1000.
        long time = countAndTime >> 32;
        // When more than 30 minutes have passed since the stamp, the cached entry is removed and
        // the value is computed again. For example, a stamp of 1000 at minute 1031 gives 31, which
        // is over 30.
        if (System.currentTimeMillis() / 60000 - time > 30)
        {
            CacheHome.getCache("qs_user").remove("registeredUserCountAndTime");
            countAndTime = getRegisteredUserCountAndTime(dc);
        }
        // The mask keeps the low 32 bits, which is the count (5 in the example above). This relies
        // on the count being non-negative and fitting in 32 bits.
        return (int)(countAndTime & 0xffffffffL);
    }

    /**
     * The count sits in the low half and the minute stamp in the high half, so a single cached
     * long also carries its own age.
     */
    @CacheResult(region = "qs_user", key = "registeredUserCountAndTime")
    protected long getRegisteredUserCountAndTime(DaoContext dc)
    {
        int count = getRegisteredUserCount(dc);
        long time = System.currentTimeMillis() / 60000;
        return (time << 32) + count;
    }
}
