/*
 * Holds the RemoteApiTestCaseDao and RemoteApiTestCaseService that all callers share in static
 * fields, together with a unit id and cache region name. Getters return null until the matching
 * setter runs, and each setter call replaces the instance for every caller.
 */
package com.melrivex.quicksilver.integration;

import com.melrivex.quicksilver.integration.dao.RemoteApiTestCaseDao;
import com.melrivex.quicksilver.integration.service.RemoteApiTestCaseService;

import java.util.UUID;

public class RemoteApiTestCaseHome {

	public static final UUID UNIT_ID = UUID.fromString("82fa57a0-dd5a-4044-a6c4-e53c1603fe06");
	public static final String CACHE_REGION = "qs_remoteapitestcase";
	
	private static RemoteApiTestCaseDao dao;
	private static RemoteApiTestCaseService service;

	public static RemoteApiTestCaseDao getDao() {
		return dao;
	}

	public static void setDao(RemoteApiTestCaseDao dao) {
		RemoteApiTestCaseHome.dao = dao;
	}

	public static RemoteApiTestCaseService getService() {
		return service;
	}

	public static void setService(RemoteApiTestCaseService service) {
		RemoteApiTestCaseHome.service = service;
	}

}
