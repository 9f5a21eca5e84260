/*
 * Keeps the tool sub-item unit id and cache region with the sub-item DAO and service in static
 * fields; getDao and getService return null until setDao and setService have been called.
 */
package com.melrivex.quicksilver.page;

import com.melrivex.quicksilver.page.dao.ToolSubItemDao;
import com.melrivex.quicksilver.page.service.ToolSubItemService;

import java.util.UUID;

public class ToolSubItemHome {

	public static final UUID UNIT_ID = UUID.fromString("b8081c53-782c-43c9-b406-561b29c040c5");

	public static final String CACHE_REGION = "qs_toolsubitem";

	private static ToolSubItemDao dao;

	private static ToolSubItemService service;

	public static ToolSubItemDao getDao() {
		return dao;
	}

	public static void setDao(ToolSubItemDao dao) {
		ToolSubItemHome.dao = dao;
	}

	public static ToolSubItemService getService() {
		return service;
	}

	public static void setService(ToolSubItemService service) {
		ToolSubItemHome.service = service;
	}
}
