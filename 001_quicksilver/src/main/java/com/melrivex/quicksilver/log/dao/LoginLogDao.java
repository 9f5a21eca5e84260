package com.melrivex.quicksilver.log.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.log.model.LoginLogModel;

import java.util.UUID;

/**
 * Login Log DAO
 */
public interface LoginLogDao extends EntityDao<LoginLogModel> {

    /**
     * Get the latest non-login action of the session of a login log
     *
     * @param dc      Dao context
     * @param loginId Login log ID
     * @return Logout action, or null if the login log does not exist
     */
    String getLogoutAction(DaoContext dc, UUID loginId);

    /**
     * Get login log ID by session ID
     *
     * @param dc        Dao context
     * @param sessionId Session ID
     * @return Login log ID
     */
    UUID getLoginId(DaoContext dc, String sessionId);

    /**
     * Get count of distinct users logged in during recent days,
     * excluding the administrator and the given user
     *
     * @param dc             Dao context
     * @param recentDayCount Count of recent days
     * @param excludeUserId  ID of the user to exclude
     * @return Count of users logged in during recent days
     */
    int getRecentLoginUserCount(DaoContext dc, int recentDayCount, UUID excludeUserId);
}
