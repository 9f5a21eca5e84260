/*
 * Loads field button rows for one unit by selecting, from the button unit's fetch target, each row
 * whose field belongs to that unit.
 */
package com.melrivex.quicksilver.unit.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.FieldButtonHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.dao.FieldButtonDao;
import com.melrivex.quicksilver.unit.model.FieldButtonModel;

import java.util.List;
import java.util.UUID;

public class FieldButtonDaoImpl extends EntityDaoImpl<FieldButtonModel> implements FieldButtonDao {

    public FieldButtonDaoImpl() {
        super(FieldButtonHome.UNIT_ID, FieldButtonModel.class);
    }

    @Override
    public List<FieldButtonModel> getItems(DaoContext dc, UUID unitId) {
        // The table name is resolved on each call through the unit DAO and concatenated into the
        // SQL; only the unit id is bound as a parameter.
        String fetchTarget = UnitHome.getDao().getFetchTarget(dc, FieldButtonHome.UNIT_ID);
        // Sorting by field id and then by index keeps each field's buttons together and in index
        // order; a unit with no fields matches no rows.
        String sql = " select * from " + fetchTarget + " where"
                + " FFieldId in (select FId from TsField where FUnitId = ?)"
                + " order by FFieldId, FIndex";
        return getExecutor().getObjectList(FieldButtonModel.class, sql, unitId);
    }

}
