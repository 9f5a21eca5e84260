/*
 * Holds the TokenConfigDao and TokenConfigService that all callers share in static fields,
 * together with fixed identifiers. Getters return null until the matching setter runs, and each
 * setter call replaces the instance for every caller.
 */
package com.melrivex.quicksilver.integration;

import com.melrivex.quicksilver.integration.dao.TokenConfigDao;
import com.melrivex.quicksilver.integration.service.TokenConfigService;

import java.util.UUID;

public class TokenConfigHome {

	public static final UUID UNIT_ID = UUID.fromString("35df7649-0a1e-4bca-8e6d-9e475010806b");
	public static final String CACHE_REGION = "qs_tokenconfig";
	
	private static TokenConfigDao dao;
	private static TokenConfigService service;

	public static TokenConfigDao getDao() {
		return dao;
	}

	public static void setDao(TokenConfigDao dao) {
		TokenConfigHome.dao = dao;
	}

	public static TokenConfigService getService() {
		return service;
	}

	public static void setService(TokenConfigService service) {
		TokenConfigHome.service = service;
	}

}
