package com.melrivex.quicksilver.unit.dao.impl;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.FieldGridLinkHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.dao.FieldGridLinkDao;
import com.melrivex.quicksilver.unit.model.FieldGridLinkModel;

import java.util.List;
import java.util.UUID;

public class FieldGridLinkDaoImpl extends EntityDaoImpl<FieldGridLinkModel> implements FieldGridLinkDao {

    public FieldGridLinkDaoImpl() {
        super(FieldGridLinkHome.UNIT_ID, FieldGridLinkModel.class);
    }

    @Override
    public List<FieldGridLinkModel> getItems(DaoContext dc, UUID fieldGridColumnId) {
        String fetchTarget = UnitHome.getDao().getFetchTarget(dc, FieldGridLinkHome.UNIT_ID);
        // Returns the links of one column in FIndex order.
        String sql = "select * from " + fetchTarget + " where FFieldGridColumnId = ?"
                + " order by FIndex";
        return getExecutor().getObjectList(FieldGridLinkModel.class, sql, fieldGridColumnId);
    }

    @Override
    public DataSet<FieldGridLinkModel> getItemsForSqlExport(DaoContext dc, UUID unitId) {
        // Reads the physical tables rather than the fetch target. Only the link table's columns
        // are selected, as they become TsFieldGridLink inserts. The only sort is by field id,
        // so link order within a field is left to the database.
        String sql = " select TsFieldGridLink.* from TsFieldGridColumn"
                + " inner join TsFieldGridLink on TsFieldGridColumn.FId = TsFieldGridLink.FFieldGridColumnId"
                + " where TsFieldGridColumn.FFieldId in"
                + " (select FId from TsField where FUnitId=? and FType=?)"
                + " order by TsFieldGridColumn.FFieldId";
        // Grid is bound as a parameter here, while the column DAO writes it into the SQL text.
        return getExecutor().getDataSet(FieldGridLinkModel.class, sql, unitId, "Grid");
    }

}
