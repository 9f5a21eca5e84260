/*
 * Holds the ApiParameterDao and ApiParameterService that all callers share in static fields,
 * together with fixed identifiers. Getters return null until the matching setter runs, and each
 * setter call replaces the instance for every caller.
 */
package com.melrivex.quicksilver.integration;

import com.melrivex.quicksilver.integration.dao.ApiParameterDao;
import com.melrivex.quicksilver.integration.service.ApiParameterService;

import java.util.UUID;

public class ApiParameterHome {

	public static final UUID UNIT_ID = UUID.fromString("59c44d53-8444-40eb-b68e-7ce51eb39eed");
	public static final String CACHE_REGION = "qs_apiparameter";
	
	private static ApiParameterDao dao;
	private static ApiParameterService service;

	public static ApiParameterDao getDao() {
		return dao;
	}

	public static void setDao(ApiParameterDao dao) {
		ApiParameterHome.dao = dao;
	}

	public static ApiParameterService getService() {
		return service;
	}

	public static void setService(ApiParameterService service) {
		ApiParameterHome.service = service;
	}

}
