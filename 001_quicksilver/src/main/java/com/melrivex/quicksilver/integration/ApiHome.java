/*
 * Holds the ApiDao and ApiService that all callers share in static fields, together with fixed
 * identifiers. Getters return null until the matching setter runs, and each setter call replaces
 * the instance for every caller.
 */
package com.melrivex.quicksilver.integration;

import com.melrivex.quicksilver.integration.dao.ApiDao;
import com.melrivex.quicksilver.integration.service.ApiService;

import java.util.UUID;

public class ApiHome {

	public static final UUID UNIT_ID = UUID.fromString("61ffff28-4a58-4897-95da-5ae687250b68");
	public static final String CACHE_REGION = "qs_api";
	public static final String HEADER_PROPERTY_NAME = "_header_";
	
	private static ApiDao dao;
	private static ApiService service;

	public static ApiDao getDao() {
		return dao;
	}

	public static void setDao(ApiDao dao) {
		ApiHome.dao = dao;
	}

	public static ApiService getService() {
		return service;
	}

	public static void setService(ApiService service) {
		ApiHome.service = service;
	}

}
