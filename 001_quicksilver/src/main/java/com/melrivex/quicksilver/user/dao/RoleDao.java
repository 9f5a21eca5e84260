package com.melrivex.quicksilver.user.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.user.model.RoleModel;
import com.melrivex.quicksilver.user.model.UserModel;

import java.util.List;
import java.util.UUID;

/**
 * The definition of Role Dao API.
 */
public interface RoleDao extends EntityDao<RoleModel> {

    /**
     * Gets a list of enabled users who join the specified role.
     *
     * @param dc the dao context
     * @param roleId the role ID
     * @return a list of enabled users who join the specified role
     */
    List<UserModel> getEnabledUsers(DaoContext dc, UUID roleId);

    /**
     * Copies data associated with the specified role.
     * <p>
     *     Data such as menus and charts which the specified role relates to will be copied
     * </p>
     *
     * @param dc the dao context
     * @param desRoleId the destination role ID
     * @param srcRoleId the source role ID
     */
    void copyRelatedData(DaoContext dc, UUID desRoleId, UUID srcRoleId);

    /**
     * Determines whether the name of the given role is already used by a role other than the one with the specified ID.
     *
     * @param dc the dao context
     * @param excludeRoleId the ID of the role to leave out, or null to check all roles
     * @param role the model to be judged
     * @return true if another role with the same name exists,
     * false otherwise
     */
    boolean exists(DaoContext dc, UUID excludeRoleId, RoleModel role);
}
