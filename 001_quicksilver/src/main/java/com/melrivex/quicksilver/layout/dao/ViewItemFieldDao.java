/*
 * Declares storage for view item fields: a list per view item for editing, and a data set per unit
 * for SQL export.
 */
package com.melrivex.quicksilver.layout.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.layout.model.ViewItemFieldModel;

import java.util.List;
import java.util.UUID;

public interface ViewItemFieldDao extends EntityDao<ViewItemFieldModel> {

	public List<ViewItemFieldModel> getItems(DaoContext dc, UUID viewItemId);

	public DataSet<?> getItemsForSqlExport(DaoContext dc, UUID unitId);

}
