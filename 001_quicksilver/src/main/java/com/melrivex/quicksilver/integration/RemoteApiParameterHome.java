/*
 * Holds the RemoteApiParameterDao and RemoteApiParameterService that all callers share in static
 * fields, together with a unit id, a cache region and two position values. Getters return null
 * until the matching setter runs, and each setter call replaces the instance for every caller.
 */
package com.melrivex.quicksilver.integration;

import com.melrivex.quicksilver.integration.dao.RemoteApiParameterDao;
import com.melrivex.quicksilver.integration.service.RemoteApiParameterService;

import java.util.UUID;

public class RemoteApiParameterHome {

	public static final UUID UNIT_ID = UUID.fromString("814a20f6-d539-4f8f-bc40-5361de321cc6");
	public static final String CACHE_REGION = "qs_remoteapiparameter";
	/**
	 * Position values "Url" and "Data" are plain strings, so comparisons against them are
	 * case-sensitive.
	 */
	public static final String POSITION_URL = "Url";
	public static final String POSITION_DATA = "Data";
	
	private static RemoteApiParameterDao dao;
	private static RemoteApiParameterService service;

	public static RemoteApiParameterDao getDao() {
		return dao;
	}

	public static void setDao(RemoteApiParameterDao dao) {
		RemoteApiParameterHome.dao = dao;
	}

	public static RemoteApiParameterService getService() {
		return service;
	}

	public static void setService(RemoteApiParameterService service) {
		RemoteApiParameterHome.service = service;
	}

}
