/*
 * Keeps the script unit's fixed id and cache region name with the script DAO and service in static
 * fields; both stay null until their setters run, so wiring must come before any getter call.
 */
package com.melrivex.quicksilver.page;

import com.melrivex.quicksilver.page.dao.ScriptDao;
import com.melrivex.quicksilver.page.service.ScriptService;

import java.util.UUID;

public class ScriptHome {
	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000014");

	public static final String CACHE_REGION = "qs_script";

	private static ScriptDao dao;

	private static ScriptService service;

	public static ScriptDao getDao() {
		return dao;
	}

	public static void setDao(ScriptDao dao) {
		ScriptHome.dao = dao;
	}

	public static ScriptService getService() {
		return service;
	}

	public static void setService(ScriptService service) {
		ScriptHome.service = service;
	}
}
