/*
 * Entity action for web service interface records. It reuses the base save and then empties the
 * interface cache region, so that URL lookups cached by WebServiceInterfaceDaoImpl.getItem reflect
 * the saved data.
 */
package com.melrivex.quicksilver.webservice.action.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.webservice.WebServiceInterfaceHome;
import com.melrivex.quicksilver.webservice.action.WebServiceInterfaceAction;
import com.melrivex.quicksilver.webservice.model.WebServiceInterfaceModel;

public class WebServiceInterfaceActionImpl extends EntityActionImpl<WebServiceInterfaceModel> implements
		WebServiceInterfaceAction {
	public WebServiceInterfaceActionImpl() {
		super(WebServiceInterfaceHome.UNIT_ID, WebServiceInterfaceModel.class);
	}

	@Override
	public DataResult save(ActionContext ac) {
		DataResult result = super.save(ac);
		// The whole region is dropped, not just the saved record's key. If super.save throws, this
		// line is skipped and the cache keeps its entries.
		CacheHome.getCache(WebServiceInterfaceHome.CACHE_REGION).clear();
		return result;
	}
}
