package com.melrivex.quicksilver.websocket.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.websocket.model.OuterWebSocketRegionModel;

/**
 * Data access layer for outer websocket region
 */
public interface OuterWebSocketRegionDao extends EntityDao<OuterWebSocketRegionModel> {

	/**
	 * Gets an item by code(Optional)
	 * @param dc Context of DAO
	 * @param code code
	 * @return an item(Optional)
	 */
	public OuterWebSocketRegionModel optItem(DaoContext dc, String code);

}
