/*
 * Data access for grid links, which hang off grid columns: listing takes a grid column id, and the
 * SQL export variant takes a unit id.
 */
package com.melrivex.quicksilver.unit.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.model.FieldGridLinkModel;

import java.util.List;
import java.util.UUID;

public interface FieldGridLinkDao extends EntityDao<FieldGridLinkModel> {

    List<FieldGridLinkModel> getItems(DaoContext dc,
                                      UUID fieldGridColumnId);

    DataSet<FieldGridLinkModel> getItemsForSqlExport(DaoContext dc,
                                                     UUID unitId);

}
