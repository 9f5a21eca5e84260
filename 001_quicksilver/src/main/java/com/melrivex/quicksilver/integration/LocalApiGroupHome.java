/*
 * Holds the LocalApiGroupDao and LocalApiGroupService that all callers share in static fields,
 * together with a unit id and cache region name. Getters return null until the matching setter
 * runs, and each setter call replaces the instance for every caller.
 */
package com.melrivex.quicksilver.integration;

import com.melrivex.quicksilver.integration.dao.LocalApiGroupDao;
import com.melrivex.quicksilver.integration.service.LocalApiGroupService;

import java.util.UUID;

public class LocalApiGroupHome {

	public static final UUID UNIT_ID = UUID.fromString("2c53f550-63e5-4e41-ad9a-a71dcc1741c0");
	public static final String CACHE_REGION = "qs_localapigroup";
	
	private static LocalApiGroupDao dao;
	private static LocalApiGroupService service;

	public static LocalApiGroupDao getDao() {
		return dao;
	}

	public static void setDao(LocalApiGroupDao dao) {
		LocalApiGroupHome.dao = dao;
	}

	public static LocalApiGroupService getService() {
		return service;
	}

	public static void setService(LocalApiGroupService service) {
		LocalApiGroupHome.service = service;
	}

}
