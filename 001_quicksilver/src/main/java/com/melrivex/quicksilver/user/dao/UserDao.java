package com.melrivex.quicksilver.user.dao;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.user.model.UserModel;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Data access for users, layered on the generic entity operations of EntityDao. The login-name
 * lookup, optItem, returns null when no user matches rather than failing. The setters for
 * password, reset key, password history, enabled and onGuard each write one field for one user, or
 * for every ID in the given array. getRegisteredUserCount and getRegisteredUserCountInCache are
 * declared side by side, so callers choose whether to read the database or a cached count.
 */
public interface UserDao
        extends EntityDao<UserModel> {

    /**
     * Get a user by a special loginName.
     *
     * @param dc the dao context
     * @param loginName the special loginName
     * @return the model of User whose loginName is specified loginName if user exists, null otherwise
     */
    UserModel optItem(DaoContext dc, String loginName);

    /**
     * Gets user models by IDs.
     *
     * @param dc the dao context
     * @param ids the user IDs
     * @return a list of user models
     */
    List<UserModel> getItemsById(DaoContext dc, UUID[] ids);

    /**
     * Gets user role IDs.
     *
     * @param dc the dao context
     * @param userId the user ID
     * @return user roles
     */
    UUID[] getRoleIds(DaoContext dc, UUID userId);

    /**
     * Gets the IDs of the departments managed by the specified user.
     *
     * @param dc the dao context
     * @param userId the user ID
     * @param withSub whether to include the sub-departments of the managed departments
     * @return a set of department IDs
     */
    Set<UUID> getManagedDepartmentIds(DaoContext dc, UUID userId, boolean withSub);

    /**
     * Sets a password of the specified User.
     *
     * @param dc the dao context
     * @param userId the user ID
     * @param password the password
     */
    void setPassword(DaoContext dc, UUID userId, String password);

    /**
     * Sets a password reset key of the specified User.
     *
     * @param dc the dao context
     * @param userId the user ID
     * @param resetKey the password reset key
     */
    void setPasswordResetKey(DaoContext dc, UUID userId, String resetKey);

    /**
     * Sets a password history of a user
     *
     * @param dc the dao context
     * @param userId the user ID
     * @param key the password digest to record in the history
     */
    void setPasswordHistory(DaoContext dc, UUID userId, String key);

    /**
     * Gets the passwords used recently by the specified User .
     *
     * @param dc the dao context
     * @param userId the special User ID
     * @param recentCount the number of the recently-used password
     * @return passwords
     */
    List<String> getRecentPasswords(DaoContext dc, UUID userId, int recentCount);

    /**
     * Gets the last password history Item of a user.
     *
     * @param dc the dao context
     * @param userId the user ID
     * @return the last password history record
     */
    Record getLastPasswordHistory(DaoContext dc, UUID userId);

    /**
     * Sets a enabled value of special users.
     *
     * @param dc the dao context
     * @param userIds the special user IDs
     * @param enabled true if the user is enabled
     *                false otherwise
     *
     */
    void setEnabled(DaoContext dc, UUID[] userIds, boolean enabled);

    /**
     * Sets a onGuard value of the specified user.
     *
     * @param dc the dao context
     * @param userId the user ID
     * @param onGuard the onGuard value
     */
    void setOnGuard(DaoContext dc, UUID userId, boolean onGuard);

    /**
     * Gets the registered user count.
     *
     * @param dc the dao context
     * @return the registered user count
     */
    int getRegisteredUserCount(DaoContext dc);

    /**
     * Gets the registered user count in cache.
     *
     * @param dc the dao context
     * @return the registered user count
     */
    int getRegisteredUserCountInCache(DaoContext dc);

    /**
     * Copies data associated with the specified user.
     *
     * @param dc the dao context
     * @param desUserId the destination user ID
     * @param srcUserId the source user ID
     */
    void copyRelatedData(DaoContext dc, UUID desUserId, UUID srcUserId);

    void testdb(DaoContext dc);
}
