/*
 * Entity action for web service provider records, built entirely from the generic base action
 * using this unit's ID and model class.
 */
package com.melrivex.quicksilver.webservice.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.webservice.WebServiceProviderHome;
import com.melrivex.quicksilver.webservice.action.WebServiceProviderAction;
import com.melrivex.quicksilver.webservice.model.WebServiceProviderModel;

public class WebServiceProviderActionImpl extends EntityActionImpl<WebServiceProviderModel> implements
		WebServiceProviderAction {
	/**
	 * Unlike the interface action, this class leaves save unchanged, so saving does not clear the
	 * provider cache region.
	 */
	public WebServiceProviderActionImpl() {
		super(WebServiceProviderHome.UNIT_ID, WebServiceProviderModel.class);
	}
}
