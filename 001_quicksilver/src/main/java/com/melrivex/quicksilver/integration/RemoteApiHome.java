/*
 * Holds the RemoteApiDao and RemoteApiService that all callers share in static fields, together
 * with constants for the HTTP methods GET and POST and the JSON and XML formats. Getters return
 * null until the matching setter runs, and each setter call replaces the instance for every
 * caller.
 */
package com.melrivex.quicksilver.integration;

import com.melrivex.quicksilver.integration.dao.RemoteApiDao;
import com.melrivex.quicksilver.integration.service.RemoteApiService;

import java.util.UUID;

public class RemoteApiHome {

	public static final UUID UNIT_ID = UUID.fromString("d9fae961-1ef3-4879-893c-fe68913ff828");
	public static final String CACHE_REGION = "qs_remoteapi";
	public static final String HTTP_METHOD_GET = "GET";
	public static final String HTTP_METHOD_POST = "POST";
	public static final String FORMAT_JSON = "JSON";
	public static final String FORMAT_XML = "XML";
	
	private static RemoteApiDao dao;
	private static RemoteApiService service;

	public static RemoteApiDao getDao() {
		return dao;
	}

	public static void setDao(RemoteApiDao dao) {
		RemoteApiHome.dao = dao;
	}

	public static RemoteApiService getService() {
		return service;
	}

	public static void setService(RemoteApiService service) {
		RemoteApiHome.service = service;
	}

}
