package com.melrivex.quicksilver.user.dao;

import com.melrivex.quicksilver.base.dao.TreeEntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.user.model.DepartmentModel;
import com.melrivex.quicksilver.user.model.UserModel;

import java.util.List;
import java.util.UUID;

/**
 * The definition of Department Dao API.
 */
public interface DepartmentDao
        extends TreeEntityDao<DepartmentModel> {

    /**
     * Gets all child department IDs.
     *
     * @param dc           the dao context
     * @param departmentId the department ID
     * @return all child department IDs
     */
    UUID[] getSubdepartmentIds(DaoContext dc, UUID departmentId);

    /**
     * Gets all ancestor department IDs.
     *
     * @param dc            the dao context
     * @param departmentId  the department ID
     * @param includeSelf   true if includes the department specified by @param departmentId
     *                      false otherwise
     * @return all ancestor department IDs
     */
    UUID[] getAncestorDepartmentIds(DaoContext dc, UUID departmentId, boolean includeSelf);

    /**
     * Sets enabled for departments.
     *
     * @param dc            the dao context
     * @param departmentIds the department IDs
     * @param enabled       true if enable
     */
    void setEnabled(DaoContext dc, UUID[] departmentIds, boolean enabled);

    /**
     * Gets all enabled users who join the specified department.
     *
     * @param dc           the dao context
     * @param departmentId the department ID
     * @return A list of enabled users who join the specified department
     */
    List<UserModel> getEnabledUsers(DaoContext dc, UUID departmentId);

    /**
     * Gets IDs of all enabled users who join the specified department.
     *
     * @param dc                   the dao context
     * @param departmentId         the department ID
     * @param includeSubDepartment true if includes users who join the subdepartment of the specified department
     *                             false otherwise
     * @return IDs of all enabled users who join the specified department
     */
    List<UUID> getEnabledUserIds(DaoContext dc, UUID departmentId, boolean includeSubDepartment);
}
