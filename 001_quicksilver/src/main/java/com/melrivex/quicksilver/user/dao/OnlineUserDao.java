package com.melrivex.quicksilver.user.dao;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.user.model.OnlineUserModel;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The definition of Online User Dao API.
 */
public interface OnlineUserDao
        extends EntityDao<OnlineUserModel> {

    /**
     * Gets the current online users count.
     *
     * @param dc the dao context
     * @return the current online users count
     */
    int getCount(DaoContext dc);

    /**
     * Gets all the online user IDs.
     *
     * @param dc the dao context
     * @return all the online user IDs
     */
    Set<UUID> getUserIds(DaoContext dc);

    /**
     * Gets an online user by the specified sessionId.
     *
     * @param dc        the dao context
     * @param sessionId the session ID
     * @return the model of OnlineUser if exists, null otherwise
     */
    OnlineUserModel optItem(DaoContext dc, String sessionId);

    /**
     * Gets all online users.
     *
     * @param dc the dao context
     * @return a list of all online users
     */
    List<OnlineUserModel> getItems(DaoContext dc);

    /**
     * Gets all online users by a user ID.
     *
     * @param dc     the dao context
     * @param userId the user ID
     * @return a list of all online users
     */
    List<OnlineUserModel> getItemsByUserId(DaoContext dc, UUID userId);

    /**
     * Gets idle online users in the specified count.
     * <p>
     * Idle users are the users whose idle time exceeds the specified idle time.
     * </p>
     *
     * @param dc    the dao context
     * @param count the count limit
     * @return a list of online users
     */
    List<OnlineUserModel> getIdleItemsByCount(DaoContext dc, int count);

    /**
     * Deletes an online user by a session id.
     *
     * @param dc        the dao context
     * @param sessionId the session ID
     */
    void delete(DaoContext dc, String sessionId);

    /**
     * Updates the last access time of users.
     *
     * @param dc    the dao context
     * @param items the users
     */
    void updateLastAccessTime(DaoContext dc, List<OnlineUserModel> items);

    /**
     * Updates handshake fail counts of users.
     *
     * @param dc        the dao context
     * @param userIdMap a map where key is user ID and value is handshake fail count
     */
    void updateHandshakeFailCount(DaoContext dc, Map<UUID, Integer> userIdMap);

    /**
     * Updates the socket ID of a user session.
     *
     * @param dc          the dao context
     * @param httpSessionId the HTTP session ID
     * @param socketId    the socket ID
     */
    void updateSocketId(DaoContext dc, String httpSessionId, String socketId);

    /**
     * Updates errors of inputting passwords on a client.
     *
     * @param dc        the dao context
     * @param loginName the user's login name
     * @param lock      true if a client need lock the user account
     *                  false otherwise
     */
    void updateInputPasswordErrorCount(DaoContext dc, String loginName, boolean lock);

    /**
     * Gets a record of errors of inputting passwords on a client.
     *
     * @param dc        the dao context
     * @param loginName the user's login name
     * @return a record of {@link com.melrivex.common.advanced.db.dataset.Record}
     */
    Record getInputPasswordItem(DaoContext dc, String loginName);

    /**
     * Deletes error records of inputting passwords.
     *
     * @param dc        the dao context
     * @param loginName the user's login name
     */
    void deleteInputPasswordError(DaoContext dc, String loginName);
}
