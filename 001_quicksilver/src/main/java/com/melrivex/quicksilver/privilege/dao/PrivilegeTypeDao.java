/*
 * Extends the generic EntityDao with privilege-type reads: a full list, a unit-scoped DataSet, and
 * a boolean check on a type id and an int access bit.
 */
package com.melrivex.quicksilver.privilege.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.privilege.model.PrivilegeTypeModel;

import java.util.List;
import java.util.UUID;

public interface PrivilegeTypeDao extends EntityDao<PrivilegeTypeModel> {

    List<PrivilegeTypeModel> getItems(DaoContext daoContext);

    DataSet<PrivilegeTypeModel> getDataPrivilegeTypes(DaoContext daoContext, UUID unitId);

    /**
     * The access bit is a plain int, and this signature sets no range for it.
     */
    boolean isAccessBitUsed(DaoContext daoContext, UUID typeId, int accessBit);
}
