/*
 * Holds the RemoteApiGroupDao and RemoteApiGroupService that all callers share in static fields,
 * together with a unit id and cache region name. Getters return null until the matching setter
 * runs, and each setter call replaces the instance for every caller.
 */
package com.melrivex.quicksilver.integration;

import com.melrivex.quicksilver.integration.dao.RemoteApiGroupDao;
import com.melrivex.quicksilver.integration.service.RemoteApiGroupService;

import java.util.UUID;

public class RemoteApiGroupHome {

	public static final UUID UNIT_ID = UUID.fromString("d5172f96-bce7-482d-9e68-94b4b3d7a394");
	public static final String CACHE_REGION = "qs_remoteapigroup";
	
	private static RemoteApiGroupDao dao;
	private static RemoteApiGroupService service;

	public static RemoteApiGroupDao getDao() {
		return dao;
	}

	public static void setDao(RemoteApiGroupDao dao) {
		RemoteApiGroupHome.dao = dao;
	}

	public static RemoteApiGroupService getService() {
		return service;
	}

	public static void setService(RemoteApiGroupService service) {
		RemoteApiGroupHome.service = service;
	}

}
