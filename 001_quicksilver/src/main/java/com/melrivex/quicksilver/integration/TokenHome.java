/*
 * Holds the TokenDao and TokenService that all callers share in static fields, together with fixed
 * identifiers. Getters return null until the matching setter runs, and each setter call replaces
 * the instance for every caller.
 */
package com.melrivex.quicksilver.integration;

import com.melrivex.quicksilver.integration.dao.TokenDao;
import com.melrivex.quicksilver.integration.service.TokenService;

import java.util.UUID;

public class TokenHome {

	public static final UUID UNIT_ID = UUID.fromString("d179487b-3d65-48b9-af82-3d2c5fa171aa");
	public static final String CACHE_REGION = "qs_token";
	
	private static TokenDao dao;
	private static TokenService service;

	public static TokenDao getDao() {
		return dao;
	}

	public static void setDao(TokenDao dao) {
		TokenHome.dao = dao;
	}

	public static TokenService getService() {
		return service;
	}

	public static void setService(TokenService service) {
		TokenHome.service = service;
	}

}
