/*
 * Stores online sessions in TsOnlineUser and failed password attempts per login name in
 * TsUserInputPasswordErrorCount. Session rows are found by session ID or user ID. Their last
 * access time and handshake fail count are updated in batches and keyed by the row's own ID, and
 * getIdleItemsByCount reads both to choose idle sessions. Rows of the administrator user are left
 * out of both the count and the idle selection. The password error methods cover a login name's
 * counter: updateInputPasswordErrorCount creates or increments it, getInputPasswordItem reads it,
 * and deleteInputPasswordError removes it.
 */
package com.melrivex.quicksilver.user.dao.impl;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.DateUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.user.OnlineUserHome;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.dao.OnlineUserDao;
import com.melrivex.quicksilver.user.model.OnlineUserModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The implementation of Online User Dao API.
 */
public class OnlineUserDaoImpl
        extends EntityDaoImpl<OnlineUserModel>
        implements OnlineUserDao {

    public OnlineUserDaoImpl() {
        super(OnlineUserHome.UNIT_ID, OnlineUserModel.class);
    }

    @Override
    public OnlineUserModel optItem(DaoContext dc, String sessionId) {
        String sql = "select * from TsOnlineUser where FSessionId = ?";
        return getExecutor().getObject(OnlineUserModel.class, sql, sessionId);
    }

    @Override
    public int getCount(DaoContext dc) {
        // This counts session rows rather than distinct users, so one user with two sessions
        // counts twice.
        String sql = "select count(*) from TsOnlineUser where FUserId <> ?";
        return getExecutor().getInt(sql, UserHome.ADMINISTRATOR);
    }

    @Override
    public List<OnlineUserModel> getItems(DaoContext dc) {
        String sql = "select * from TsOnlineUser";
        return getExecutor().getObjectList(OnlineUserModel.class, sql);
    }

    @Override
    public List<OnlineUserModel> getItemsByUserId(DaoContext dc, UUID userId) {
        String sql = "select * from TsOnlineUser where FUserId = ?";
        return getExecutor().getObjectList(OnlineUserModel.class, sql, userId);
    }

    @Override
    public List<OnlineUserModel> getIdleItemsByCount(DaoContext dc, int count) {
        // A session is idle if it was last seen before the crowded-session timeout, or before two
        // minutes ago with at least one failed handshake. Results are ordered oldest first and
        // capped at count. The count is appended to the SQL text rather than bound as a parameter.
        String sql = " select * from TsOnlineUser where FUserId <> ? and ( FLastAccessTime < ? or (FLastAccessTime < ? and FHandshakeFailCount > 0) ) order by FLastAccessTime limit " + count;
        Date now = new Date();
        // Example: with a timeout of 30 at 10:00, time1 is 9:30 and time2 is 9:58. A session last
        // seen at 9:50 qualifies only if its fail count is above 0.
        Date time1 = DateUtil.add(now, Calendar.MINUTE, -QsParameter.getCrowdedSessionTimeout());
        Date time2 = DateUtil.add(now, Calendar.MINUTE, -2L);
        return getExecutor().getObjectList(OnlineUserModel.class, sql, UserHome.ADMINISTRATOR, time1, time2);
    }

    @Override
    public Set<UUID> getUserIds(DaoContext dc) {
        String sql = "select distinct FUserId from TsOnlineUser";
        // The query already removes duplicate user IDs; the set gives callers fast membership
        // checks.
        return new HashSet<>(getExecutor().getUuidList(sql));
    }

    @Override
    public void updateLastAccessTime(DaoContext dc, List<OnlineUserModel> list) {
        // Resetting FHandshakeFailCount means a refreshed session drops out of the two-minute
        // branch of getIdleItemsByCount until failures are recorded again.
        String sql = "update TsOnlineUser set FLastAccessTime = ?, FHandshakeFailCount = 0 where FId = ?";
        Object[][] args = new Object[list.size()][];
        for (int i = 0; i < args.length; i++) {
            OnlineUserModel model = list.get(i);
            // Each row's values follow placeholder order: the access time first, then the row ID.
            args[i] = new Object[]{model.getLastAccessTime(), model.getId()};
        }
        getExecutor().executeBatch(sql, args);
    }

    @Override
    public void updateHandshakeFailCount(DaoContext dc, Map<UUID, Integer> userIdMap) {
        String sql = "update TsOnlineUser set FHandshakeFailCount = ? where FId = ?";
        List<Object[]> args = new ArrayList<>();

        for (Map.Entry<UUID, Integer> entry : userIdMap.entrySet()) {
            // Each map key is bound to FId, the row's own ID column, which is the same column
            // updateLastAccessTime uses.
            args.add(new Object[]{entry.getValue(), entry.getKey()});
        }
        getExecutor().executeBatch(sql, args);
    }

    @Override
    public void updateSocketId(DaoContext dc, String httpSessionId, String socketId) {
        // The socket is tied to the row by HTTP session ID, not by row ID.
        String sql = "update TsOnlineUser set FSocketId = ? where FSessionId = ?";
        getExecutor().execute(sql, socketId, httpSessionId);
    }

    @Override
    public void delete(DaoContext dc, String sessionId) {
        String sql = "delete from TsOnlineUser where FSessionId = ?";
        getExecutor().execute(sql, sessionId);
    }

    @Override
    public void updateInputPasswordErrorCount(DaoContext dc, String loginName, boolean lock) {
        String sql = "select FCount from TsUserInputPasswordErrorCount where FLoginName = ?";
        int errorCount = getExecutor().getInt(sql, loginName);

        // A count of 0 is taken to mean there is no row yet, so a row is inserted starting at 1.
        // Otherwise the stored count is incremented; for example, 2 becomes 3. In both cases the
        // error time and lock flag are overwritten.
        if (errorCount == 0) {
            sql = "insert into TsUserInputPasswordErrorCount set FLoginName = ?, FCount =1, FErrorTime = ?, FLock = ?";
            getExecutor().execute(sql, loginName, new Date(), lock);
        } else {
            sql = "update TsUserInputPasswordErrorCount set FCount = ?, FErrorTime = ?, FLock = ? where FLoginName = ?";
            getExecutor().execute(sql, errorCount + 1, new Date(), lock, loginName);
        }
    }

    @Override
    public Record getInputPasswordItem(DaoContext dc, String loginName) {
        // Returns the counter, last error time and lock flag so the caller can decide whether the
        // login is locked.
        String sql = "select FCount, FErrorTime, FLock from TsUserInputPasswordErrorCount where FLoginName = ?";
        return getExecutor().getRecord(sql, loginName);
    }

    @Override
    public void deleteInputPasswordError(DaoContext dc, String loginName) {
        String sql = "delete from TsUserInputPasswordErrorCount where FLoginName = ?";
        getExecutor().execute(sql, loginName);
    }
}
