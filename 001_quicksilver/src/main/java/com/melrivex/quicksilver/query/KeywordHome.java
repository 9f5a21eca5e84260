/*
 * Holds the keyword unit UUID and cache region name, plus the keyword dao and service as static
 * fields shared by every caller; the getters return null until setup code has called the matching
 * setters.
 */
package com.melrivex.quicksilver.query;

import com.melrivex.quicksilver.query.dao.KeywordDao;
import com.melrivex.quicksilver.query.service.KeywordService;

import java.util.UUID;

public class KeywordHome {
	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000002002");
	public static final String CACHE_REGION = "qs_keyword";

	private static KeywordDao dao;
	private static KeywordService service;

	public static KeywordDao getDao() {
		return dao;
	}

	public static void setDao(KeywordDao dao) {
		KeywordHome.dao = dao;
	}

	public static KeywordService getService() {
		return service;
	}

	public static void setService(KeywordService service) {
		KeywordHome.service = service;
	}
}
