/*
 * Reads grid column rows from the grid column unit's fetch target. getItems reads one field's
 * columns ordered by index, and the SQL export reads the columns of every Grid-type field of a
 * unit.
 */
package com.melrivex.quicksilver.unit.dao.impl;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.FieldGridColumnHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.dao.FieldGridColumnDao;
import com.melrivex.quicksilver.unit.model.FieldGridColumnModel;

import java.util.List;
import java.util.UUID;

public class FieldGridColumnDaoImpl extends EntityDaoImpl<FieldGridColumnModel> implements FieldGridColumnDao {

    public FieldGridColumnDaoImpl() {
        super(FieldGridColumnHome.UNIT_ID, FieldGridColumnModel.class);
    }

    @Override
    public List<FieldGridColumnModel> getItems(DaoContext dc, UUID fieldId) {
        // The fetch target is looked up on each call and joined into the SQL text; the field id is
        // the bound parameter.
        String fetchTarget = UnitHome.getDao().getFetchTarget(dc, FieldGridColumnHome.UNIT_ID);
        String sql = "select * from " + fetchTarget + " where FFieldId = ?"
                + " order by FIndex";
        return getExecutor().getObjectList(FieldGridColumnModel.class, sql, fieldId);
    }

    @Override
    public DataSet<FieldGridColumnModel> getItemsForSqlExport(DaoContext dc, UUID unitId) {
        String fetchTarget = UnitHome.getDao().getFetchTarget(dc, FieldGridColumnHome.UNIT_ID);
        // Unlike getItems, this includes only fields whose FType is Grid, and the literal Grid is
        // written into the SQL instead of being bound. Rows come out grouped by field, then by
        // index.
        String sql = " select * from " + fetchTarget + " where FFieldId in"
                + " (select FId from TsField where FUnitId=? and FType='Grid')"
                + " order by FFieldId, FIndex";
        // Returns a DataSet rather than the List that getItems builds.
        return getExecutor().getDataSet(FieldGridColumnModel.class, sql, unitId);
    }

}
