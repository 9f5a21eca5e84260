package com.melrivex.quicksilver.layout.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.layout.model.ListColorModel;

import java.util.List;
import java.util.UUID;

/**
 * Colors are read per unit; the export variant returns a data set instead of a list.
 */
public interface ListColorDao extends EntityDao<ListColorModel> {

	public List<ListColorModel> getItems(DaoContext dc, UUID unitId);

	public DataSet<ListColorModel> getItemsForSqlExport(DaoContext dc, UUID unitId);

}
