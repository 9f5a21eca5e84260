/*
 * Stores version rows, numbering each one on insert as one more than the highest number already
 * stored for the same unit and entity.
 */
package com.melrivex.quicksilver.version.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.version.VersionHome;
import com.melrivex.quicksilver.version.dao.VersionDao;
import com.melrivex.quicksilver.version.model.VersionModel;

import java.util.UUID;

public class VersionDaoImpl extends EntityDaoImpl<VersionModel>
        implements VersionDao {

    public VersionDaoImpl() {
        super(VersionHome.UNIT_ID, VersionModel.class);
    }

    @Override
    public UUID insert(DaoContext dc, VersionModel version) {
        // compute version number
        String sql = "select max(FNumber) from TsVersion where FUnitId = ? "
                + "and FEntityId = ?";
        // For example, if the versions of that entity hold numbers 1, 2 and 3, the query returns 3
        // and the new row gets 4.
        int maxNumber = getExecutor().getInt(sql, new Object[] {
                version.getUnitId(), version.getEntityId() });
        version.setNumber(maxNumber + 1);
        return super.insert(dc, version);
    }
}
