/*
 * Keeps the list filter unit's id, its cache region name, and one static ListFilterDao and
 * ListFilterService. Both stay null until their setters run, and each setter replaces the instance
 * every caller gets.
 */
package com.melrivex.quicksilver.layout;

import com.melrivex.quicksilver.layout.dao.ListFilterDao;
import com.melrivex.quicksilver.layout.service.ListFilterService;

import java.util.UUID;

public class ListFilterHome {

	public static final UUID UNIT_ID = UUID.fromString("3650ea5e-ab48-4c3f-bcc3-21e96468a821");
	public static final String CACHE_REGION = "qs_listfilter";

	private static ListFilterDao dao;
	private static ListFilterService service;

	public static ListFilterDao getDao() {
		return dao;
	}

	public static void setDao(ListFilterDao dao) {
		ListFilterHome.dao = dao;
	}

	public static ListFilterService getService() {
		return service;
	}

	public static void setService(ListFilterService service) {
		ListFilterHome.service = service;
	}

}
