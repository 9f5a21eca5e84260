/*
 * Static registry for the web service interface unit: it holds the unit ID and cache region name,
 * plus a DAO and a service. Both fields stay null until their setters run, so they must be
 * injected before any getter is used.
 */
package com.melrivex.quicksilver.webservice;

import com.melrivex.quicksilver.webservice.dao.WebServiceInterfaceDao;
import com.melrivex.quicksilver.webservice.service.WebServiceInterfaceService;

import java.util.UUID;

/**
 * 外部Web Service接口登记窝
 */
@Deprecated
public class WebServiceInterfaceHome {
	/**
	 * 外部Web Service接口登记ID
	 */
	public static final UUID UNIT_ID = UUID.fromString("40851101-8153-4844-a4d1-fddde80be150");

	/**
	 * Web service interface cache region
	 */
	public static final String CACHE_REGION = "qs_webserviceinterface";

	/**
	 * Shared by every caller in the JVM; a later setDao call replaces it for all of them.
	 */
	private static WebServiceInterfaceDao dao;

	private static WebServiceInterfaceService service;

	public static WebServiceInterfaceDao getDao() {
		return dao;
	}

	public static void setDao(WebServiceInterfaceDao dao) {
		WebServiceInterfaceHome.dao = dao;
	}

	public static WebServiceInterfaceService getService() {
		return service;
	}

	public static void setService(WebServiceInterfaceService service) {
		WebServiceInterfaceHome.service = service;
	}

}
