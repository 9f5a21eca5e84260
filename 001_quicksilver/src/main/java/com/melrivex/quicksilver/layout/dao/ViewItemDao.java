/*
 * Declares storage for view items: listing a unit's items, and marking one item of that unit as
 * the anchor by unit and item id.
 */
package com.melrivex.quicksilver.layout.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.layout.model.ViewItemModel;

import java.util.List;
import java.util.UUID;

public interface ViewItemDao extends EntityDao<ViewItemModel> {

	public List<ViewItemModel> getItems(DaoContext dc, UUID unitId);

	public void setAnchor(DaoContext dc, UUID unitId, UUID itemId);

}
