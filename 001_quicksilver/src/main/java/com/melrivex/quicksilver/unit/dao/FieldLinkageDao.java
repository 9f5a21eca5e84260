/*
 * Data access for field linkages. They can be listed per field, as a server subset per field, or
 * per unit, and a raw query helper returns one row as an object array.
 */
package com.melrivex.quicksilver.unit.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.model.FieldLinkageModel;

import java.util.List;
import java.util.UUID;

public interface FieldLinkageDao extends EntityDao<FieldLinkageModel> {

    List<FieldLinkageModel> getItems(DaoContext dc, UUID fieldId);

    List<FieldLinkageModel> getServerItems(DaoContext dc, UUID fieldId);

    List<FieldLinkageModel> getUnitItems(DaoContext dc, UUID unitId);

    DataSet<FieldLinkageModel> getItemsForSqlExport(DaoContext dc, UUID unitId);

    /**
     * Returns the first result row's column values in column order, or null when the query yields
     * no rows.
     */
    Object[] query(DaoContext dc,
                   String sql,
                   Object... values);

}
