/*
 * Declares tool sub-item data access: a duplicate check by tool item, sub-item id and code, and
 * listings by tool item, by a caller-given condition with its parameters, or for a whole page.
 */
package com.melrivex.quicksilver.page.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.page.model.ToolSubItemModel;

import java.util.UUID;

public interface ToolSubItemDao extends EntityDao<ToolSubItemModel> {
	public boolean isDuplicated(DaoContext dc, UUID toolItemId, UUID subItemId, String code);

	public DataSet<ToolSubItemModel> getItems(DaoContext dc, UUID toolItemId);

    public DataSet<ToolSubItemModel> getItems(DaoContext dc, String condition, Object[] params);

    public DataSet<ToolSubItemModel> getItemsForPage(DaoContext dc, UUID pageId);
}
