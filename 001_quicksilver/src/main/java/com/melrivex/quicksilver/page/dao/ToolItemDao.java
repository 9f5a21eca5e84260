/*
 * Declares tool item data access: listing a page's items, reading, replacing and deleting their
 * name/value properties, and per-unit upkeep of the sort, Other and Add buttons. ToolItemDaoImpl
 * implements it over TsToolItem, TsToolItemProperty and TsToolSubItem.
 */
package com.melrivex.quicksilver.page.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.misc.model.PropertyModel;
import com.melrivex.quicksilver.page.model.PageModel;
import com.melrivex.quicksilver.page.model.ToolItemModel;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface ToolItemDao extends EntityDao<ToolItemModel> {
	public List<ToolItemModel> getItems(DaoContext dc, UUID pageId);

 	public DataSet<?> getItemsForSqlExport(DaoContext dc, UUID pageId);

    public Map<UUID, List<PropertyModel>> getPropertyMap(DaoContext dc, UUID pageId);

    public DataSet<PropertyModel> getProperties(DaoContext dc, UUID toolItemId);

	public DataSet<PropertyModel> getPropertiesForPage(DaoContext dc, UUID pageId);

    /**
     * Replaces the tool item's whole property set; the implementation deletes existing rows before
     * inserting the given ones.
     */
    public void setProperties(DaoContext dc, UUID toolItemId, PropertyModel[] properties);

	public void deleteProperties(DaoContext dc, UUID[] propertyIds);

	public void deleteSortButtons(DaoContext dc, UUID unitId);

	public List<PageModel> getSortButtonPages(DaoContext dc, UUID unitId);

	public UUID getOtherButtonId(DaoContext dc, UUID pageId);

	public void updateAddButton(DaoContext dc, UUID unitId, String type, String subItemSource);
}
