/*
 * Data access for the columns of grid fields: columns are listed per field, while the SQL export
 * variant gathers them for a whole unit.
 */
package com.melrivex.quicksilver.unit.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.model.FieldGridColumnModel;

import java.util.List;
import java.util.UUID;

public interface FieldGridColumnDao extends EntityDao<FieldGridColumnModel> {

    List<FieldGridColumnModel> getItems(DaoContext dc,
                                        UUID fieldId);

    DataSet<FieldGridColumnModel> getItemsForSqlExport(DaoContext dc,
                                                       UUID unitId);

}
