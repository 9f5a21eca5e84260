/*
 * Reads and updates department rows and the users attached to them, finding relatives through each
 * department's tree serial string. A descendant's serial starts with the department's serial, and
 * an ancestor's serial is a prefix of it. getItem is cached per language and department ID in the
 * "qs_department" region. getSubdepartmentIds and getAncestorDepartmentIds look up the
 * department's serial through DepartmentHome's dao, then cache the resulting ID arrays by their
 * arguments. setEnabled writes straight through the executor and clears nothing from that region.
 */
package com.melrivex.quicksilver.user.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.impl.TreeEntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.user.DepartmentHome;
import com.melrivex.quicksilver.user.dao.DepartmentDao;
import com.melrivex.quicksilver.user.model.DepartmentModel;
import com.melrivex.quicksilver.user.model.UserModel;

import java.util.List;
import java.util.UUID;

public class DepartmentDaoImpl
        extends TreeEntityDaoImpl<DepartmentModel>
        implements DepartmentDao {

    /**
     * Default Constructor.
     */
    public DepartmentDaoImpl() {
        super(DepartmentHome.UNIT_ID, DepartmentModel.class);
    }

    @Override
    @CacheResult(region = "qs_department", key = "item/<0.getLanguage()>/<1>")
    public DepartmentModel getItem(DaoContext dc, UUID departmentId) {
        return super.getItem(dc, departmentId);
    }

    @Override
    @CacheResult(region = "qs_department", key = "subdepartmentIds/<1>")
    public UUID[] getSubdepartmentIds(DaoContext dc, UUID departmentId) {
        // The serial is read first because both the like pattern and the relatives it finds depend
        // on it.
        String serial = DepartmentHome.getDao().getItem(dc, departmentId).getTreeSerial();

        String sql = "select FId from TsDepartment where FTreeSerial like ?";
        // The pattern is the serial followed by a wildcard, so the department's own row matches
        // too. For serial "AB", rows "AB", "ABC" and "ABD" come back, and "A" does not.
        List<UUID> idList = getExecutor().getUuidList(sql, serial + "%");
        return ArrayUtil.toArray(UUID.class, idList);
    }

    @Override
    @CacheResult(region = "qs_department", key = "ancestorDepartmentIds/<1>$<2>")
    public UUID[] getAncestorDepartmentIds(DaoContext dc, UUID departmentId, boolean includeSelf) {
        String serial = DepartmentHome.getDao().getItem(dc, departmentId).getTreeSerial();
        // locate returns 1 when the row's serial starts the bound serial. For serial "ABC", rows
        // with "A", "AB" and "ABC" match, and "ABD" does not.
        String sql = "select FId from TsDepartment where locate(FTreeSerial, ?) = 1";
        // An ancestor's serial is a prefix of the department's own, which also matches itself,
        // so the department's own row is left out by its ID.
        if (!includeSelf) {
            sql += " and FId <> ?";
            return ArrayUtil.toArray(UUID.class, getExecutor().getUuidList(sql, serial, departmentId));
        }
        List<UUID> idList = getExecutor().getUuidList(sql, serial);
        return ArrayUtil.toArray(UUID.class, idList);
    }

    @Override
    public void setEnabled(DaoContext dc, UUID[] departmentIds, boolean enabled) {
        // The update has one placeholder per ID, so the SQL text grows with the array.
        String sql = " update TsDepartment set FEnabled = ? where FId in (" + StringUtil.join("?", departmentIds.length) + ")";
        // The enabled flag must come first in the arguments because the FEnabled placeholder comes
        // before the in list.
        Object[] args = ArrayUtil.join(Object.class, enabled, departmentIds);
        getExecutor().execute(sql, args);
    }

    @Override
    public List<UserModel> getEnabledUsers(DaoContext dc, UUID departmentId) {
        // Only users whose own department is this one are returned; users of subdepartments are
        // not included.
        String sql = "select * from TsUser where FDepartmentId = ? and FEnabled = 1";
        return getExecutor().getObjectList(UserModel.class, sql, departmentId);
    }

    @Override
    public List<UUID> getEnabledUserIds(DaoContext dc, UUID departmentId, boolean includeSubDepartment) {
        if (!includeSubDepartment) {
            String sql = "select FId from TsUser where FDepartmentId = ? and FEnabled = 1";
            return getExecutor().getUuidList(sql, departmentId);
        }

        // Uses this class's cached getItem to get the serial.
        String treeSerial = getItem(dc, departmentId).getTreeSerial();
        // Here the argument order is reversed from getAncestorDepartmentIds: rows whose serial
        // starts with the given serial match, that is, the department itself and all its
        // descendants.
        String sql = " select FId from TsUser where FEnabled = 1 and FDepartmentId in (select FId from TsDepartment where locate(?, FTreeSerial) = 1)";
        return getExecutor().getUuidList(sql, treeSerial);
    }
}
