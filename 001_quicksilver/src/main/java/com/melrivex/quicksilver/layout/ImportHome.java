/*
 * Keeps the import unit's id, its cache region name, and one static ImportDao and ImportService,
 * which are null until set and are then shared by all callers through the getters.
 */
package com.melrivex.quicksilver.layout;

import com.melrivex.quicksilver.layout.dao.ImportDao;
import com.melrivex.quicksilver.layout.service.ImportService;

import java.util.UUID;

public class ImportHome {

	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000002009");
	public static final String CACHE_REGION = "qs_import";

	private static ImportDao dao;
	private static ImportService service;

	public static ImportDao getDao() {
		return dao;
	}

	public static void setDao(ImportDao dao) {
		ImportHome.dao = dao;
	}

	public static ImportService getService() {
		return service;
	}

	public static void setService(ImportService service) {
		ImportHome.service = service;
	}

}
