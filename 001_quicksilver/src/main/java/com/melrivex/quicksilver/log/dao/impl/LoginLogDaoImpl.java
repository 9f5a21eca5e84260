/*
 * Adds login-log queries on top of the generic entity DAO. Each one runs a single SQL statement on
 * TsLoginLog through the inherited executor. getLogoutAction first loads an entry to learn its
 * session and then searches that session's rows. The other two methods query the table directly by
 * session or by time window.
 */
package com.melrivex.quicksilver.log.dao.impl;

import com.melrivex.common.basic.util.DateUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.log.LoginLogHome;
import com.melrivex.quicksilver.log.dao.LoginLogDao;
import com.melrivex.quicksilver.log.model.LoginLogModel;
import com.melrivex.quicksilver.user.UserHome;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Login Log DAO Implementation
 */
public class LoginLogDaoImpl extends EntityDaoImpl<LoginLogModel> implements LoginLogDao {

    public LoginLogDaoImpl() {
        super(LoginLogHome.UNIT_ID, LoginLogModel.class);
    }

    public String getLogoutAction(DaoContext dc, UUID loginId) {
        // A missing entry returns null before any SQL runs; otherwise the entry's session ID picks
        // which rows to scan.
        LoginLogModel model = optItem(dc, loginId);
        if (model == null)
            return null;

        String sql = " select FAction from TsLoginLog where FSessionId = ? and FAction <> ? order by FTime desc limit 1";
        return getExecutor().getString(sql, new Object[] { model.getSessionId(), "Login" });
    }

    public UUID getLoginId(DaoContext dc, String sessionId) {
        // Only rows whose action is exactly Login match, so later actions recorded for the same
        // session are not considered.
        String sql = "select * from TsLoginLog where FSessionId = ? and FAction = ?";
        return getExecutor().getUuid(sql, new Object[] { sessionId, "Login" });
    }

    public int getRecentLoginUserCount(DaoContext dc, int recentDayCount, UUID excludeUserId) {
        String sql = " select count(distinct FUserId) from TsLoginLog where FTime >= ? and FTime < ? and FAction = ? and FUserId not in (?, ?)";
        // The window is from today minus recentDayCount days, inclusive, up to today plus one day,
        // exclusive; with recentDayCount 7 that spans eight days.
        Date today = DateUtil.getCurrentDate();
        Date endTime = DateUtil.add(today, Calendar.DATE, 1L);
        Date startTime = DateUtil.add(today, Calendar.DATE, -recentDayCount);
        // The values must follow the placeholder order: start, end, action, then the administrator
        // and the excluded user.
        Object[] params = new Object[] { startTime, endTime, "Login", UserHome.ADMINISTRATOR, excludeUserId };
        return getExecutor().getInt(sql, params);
    }

}
