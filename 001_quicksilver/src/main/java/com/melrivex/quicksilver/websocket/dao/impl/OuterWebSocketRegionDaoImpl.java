/*
 * Looks up an outer websocket region row by its code and caches the result in the region named by
 * OuterWebSocketRegionHome.CACHE_REGION.
 */
package com.melrivex.quicksilver.websocket.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.websocket.OuterWebSocketRegionHome;
import com.melrivex.quicksilver.websocket.dao.OuterWebSocketRegionDao;
import com.melrivex.quicksilver.websocket.model.OuterWebSocketRegionModel;

/**
 * Data access layer implementation of outer websocket region
 */
public class OuterWebSocketRegionDaoImpl extends EntityDaoImpl<OuterWebSocketRegionModel> implements OuterWebSocketRegionDao {

	/**
	 * Creates instance of data access layer implementation of outer websocket region
	 */
	public OuterWebSocketRegionDaoImpl() {
		super(OuterWebSocketRegionHome.UNIT_ID, OuterWebSocketRegionModel.class);
	}

	/**
	 * Results stay in that shared region, so writes must clear it; the service implementation does
	 * this after create, update and delete.
	 */
	@Override
	@CacheResult(region = OuterWebSocketRegionHome.CACHE_REGION, key = "optItem/<1>")
	public OuterWebSocketRegionModel optItem(DaoContext dc, String code) {
		String sql = "select * from TsOuterWebSocketRegion where FCode = ?";
		// The code is bound as a query parameter, and callers such as validate treat a null result
		// as no match.
		return getExecutor().getObject(OuterWebSocketRegionModel.class, sql, new Object[] { code });
	}

}
