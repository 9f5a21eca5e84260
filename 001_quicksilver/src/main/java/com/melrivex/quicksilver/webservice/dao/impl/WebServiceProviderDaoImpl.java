/*
 * Reads web service provider records by ID or by code, caching every lookup in the provider region
 * under a key that includes the context's language. Code lookups query whatever table the unit DAO
 * reports as this unit's fetch target. getItem raises a SystemException when the code is missing,
 * while optItem returns the executor's result as is.
 */
package com.melrivex.quicksilver.webservice.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.webservice.WebServiceProviderHome;
import com.melrivex.quicksilver.webservice.dao.WebServiceProviderDao;
import com.melrivex.quicksilver.webservice.model.WebServiceProviderModel;

import java.util.UUID;

public class WebServiceProviderDaoImpl extends EntityDaoImpl<WebServiceProviderModel> implements
		WebServiceProviderDao {
	public WebServiceProviderDaoImpl() {
		super(WebServiceProviderHome.UNIT_ID, WebServiceProviderModel.class);
	}

	/**
	 * Overridden only to add caching to the base ID lookup. Because the language is part of the
	 * key, the same ID is cached separately for each language.
	 */
	@Override
	@CacheResult(region = WebServiceProviderHome.CACHE_REGION, key = "item/<0.getLanguage()>/<1>")
	public WebServiceProviderModel getItem(DaoContext dc, UUID entityId) {
		return super.getItem(dc, entityId);
	}

	@Override
	@CacheResult(region = WebServiceProviderHome.CACHE_REGION, key = "getItem/<0.getLanguage()>/<1>")
	public WebServiceProviderModel getItem(DaoContext dc, String code) {
		// The table name comes from unit metadata and is concatenated into the SQL, while the code
		// itself is bound as a parameter.
		String target = UnitHome.getDao().getFetchTarget(dc, WebServiceProviderHome.UNIT_ID);
		String sql = "select * from " + target + " where " + "FCode" + " = ?";
		WebServiceProviderModel item = getExecutor().getObject(WebServiceProviderModel.class, sql, code);
		if (item == null) {
			// The unit record is loaded only so the error can name the unit instead of showing its
			// raw ID.
			UnitModel unit = UnitHome.getDao().getItem(dc, WebServiceProviderHome.UNIT_ID);
			throw new SystemException("Qs.Entity.NotExistByCode", unit.getName(), code);
		}
		return item;
	}

	/**
	 * The optItem prefix keeps these entries apart from getItem's for the same language and code.
	 */
	@CacheResult(region = WebServiceProviderHome.CACHE_REGION, key = "optItem/<0.getLanguage()>/<1>")
	@Override
	public WebServiceProviderModel optItem(DaoContext dc, String code) {
		String target = UnitHome.getDao().getFetchTarget(dc, WebServiceProviderHome.UNIT_ID);
		String sql = "select * from " + target + " where " + "FCode" + " = ?";
		return getExecutor().getObject(WebServiceProviderModel.class, sql, code);
	}

}
