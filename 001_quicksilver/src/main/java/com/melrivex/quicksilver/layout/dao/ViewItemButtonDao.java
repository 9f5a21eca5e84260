package com.melrivex.quicksilver.layout.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.layout.model.ViewItemButtonModel;

import java.util.List;
import java.util.UUID;

public interface ViewItemButtonDao extends EntityDao<ViewItemButtonModel> {

	/**
	 * Buttons belong to one view item; getItems is scoped by its id, the export by unit id.
	 */
	public List<ViewItemButtonModel> getItems(DaoContext dc, UUID viewItemId);

	public DataSet<?> getItemsForSqlExport(DaoContext dc, UUID unitId);

}
