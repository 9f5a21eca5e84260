/*
 * Loads the enabled data-link rows of one unit, in FIndex order, from the table that UnitHome's
 * DAO names as this unit's fetch target, and caches each resulting list.
 */
package com.melrivex.quicksilver.datalink.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.datalink.DataLinkHome;
import com.melrivex.quicksilver.datalink.dao.DataLinkDao;
import com.melrivex.quicksilver.datalink.model.DataLinkModel;
import com.melrivex.quicksilver.unit.UnitHome;

import java.util.List;
import java.util.UUID;

public class DataLinkDaoImpl extends EntityDaoImpl<DataLinkModel> implements DataLinkDao{

	public DataLinkDaoImpl() {
		super(DataLinkHome.UNIT_ID, DataLinkModel.class);
	}

	/**
	 * The cache key combines the DaoContext language with the unit id, so each language and unit
	 * pair is cached separately; the service clears the whole region after any create, update or
	 * delete.
	 */
	@CacheResult(region = DataLinkHome.CACHE_REGION,key = "slavePages/<0.getLanguage()>/<1>")
	@Override
	public List<DataLinkModel> getPages(DaoContext dc,UUID unitId) {
		String target = UnitHome.getDao().getFetchTarget(dc, DataLinkHome.UNIT_ID);
		String sql = " select * from " + target + " where FUnitId = ? and FEnabled =1  order by FIndex";
		return getExecutor().getObjectList(DataLinkModel.class, sql,new Object[]{unitId});
	}

}
