/*
 * Static registry for the web service provider unit. It pairs the unit ID and cache region with an
 * injected DAO and service, and names the three account-mode strings a provider record may carry.
 * Both static fields stay null until their setters run, so injection must come first.
 */
package com.melrivex.quicksilver.webservice;

import com.melrivex.quicksilver.webservice.dao.WebServiceProviderDao;
import com.melrivex.quicksilver.webservice.service.WebServiceProviderService;

import java.util.UUID;

/**
 * Web service provider home
 */
@Deprecated
public class WebServiceProviderHome {
	/**
	 * Passed to the base entity DAO and action constructors to identify this unit;
	 * WebServiceProviderDaoImpl also uses it to find the fetch target.
	 */
	public static final UUID UNIT_ID = UUID.fromString("287f05f1-5675-4f18-9eb5-04584ddf5d04");

	/**
	 * Web service provider cache region
	 */
	public static final String CACHE_REGION = "qs_webserviceprovider";

	public static final String ACCOUNT_MODE_PUBLIC = "Public";

	public static final String ACCOUNT_MODE_SHARE = "Share";

	public static final String ACCOUNT_MODE_PRIVATE = "Private";

	private static WebServiceProviderDao dao;

	private static WebServiceProviderService service;

	public static WebServiceProviderDao getDao() {
		return dao;
	}

	public static void setDao(WebServiceProviderDao dao) {
		WebServiceProviderHome.dao = dao;
	}

	public static WebServiceProviderService getService() {
		return service;
	}

	public static void setService(WebServiceProviderService service) {
		WebServiceProviderHome.service = service;
	}

}
