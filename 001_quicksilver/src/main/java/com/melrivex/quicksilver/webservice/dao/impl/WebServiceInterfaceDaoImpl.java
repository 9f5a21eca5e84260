/*
 * Looks up a web service interface's URL by provider ID and interface code, caching each result
 * per provider and code. When no row matches, it raises a SystemException that names the provider.
 */
package com.melrivex.quicksilver.webservice.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.webservice.WebServiceInterfaceHome;
import com.melrivex.quicksilver.webservice.WebServiceProviderHome;
import com.melrivex.quicksilver.webservice.dao.WebServiceInterfaceDao;
import com.melrivex.quicksilver.webservice.model.WebServiceInterfaceModel;
import com.melrivex.quicksilver.webservice.model.WebServiceProviderModel;

import java.util.UUID;

public class WebServiceInterfaceDaoImpl extends EntityDaoImpl<WebServiceInterfaceModel> implements
		WebServiceInterfaceDao {
	public WebServiceInterfaceDaoImpl() {
		super(WebServiceInterfaceHome.UNIT_ID, WebServiceInterfaceModel.class);
	}

	/**
	 * The key uses only arguments 1 and 2, giving item/<providerId>/<code>. The DaoContext is left
	 * out, so one entry serves every context. Entries are dropped when
	 * WebServiceInterfaceActionImpl.save clears the region.
	 */
	@Override
	@CacheResult(region = WebServiceInterfaceHome.CACHE_REGION, key = "item/<1>/<2>")
	public WebServiceInterfaceModel getItem(DaoContext dc, UUID providerId, String code) {
		// Only FWebServiceUrl is selected, so the returned model holds just that column, which is
		// the one getWebServiceUrl reads.
		String sql = "select " + "FWebServiceUrl" + " from TsWebServiceInterface where FWebServiceProviderId=? and FCode=?";
		WebServiceInterfaceModel item = getExecutor().getObject(WebServiceInterfaceModel.class, sql, providerId, code);
		if (item == null) {
			// The provider is fetched only to put its name into the error message.
			WebServiceProviderModel provider = WebServiceProviderHome.getDao().getItem(dc, providerId);
			throw new SystemException("Qs.WebServiceInterface.NotExist", provider.getName(), code);
		}
		return item;
	}

}
