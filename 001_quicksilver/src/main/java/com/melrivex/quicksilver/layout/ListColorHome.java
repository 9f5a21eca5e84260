/*
 * Keeps the list color unit's id, its cache region name, and one static ListColorDao and
 * ListColorService. Both stay null until their setters run, and each setter replaces the instance
 * every caller gets.
 */
package com.melrivex.quicksilver.layout;

import com.melrivex.quicksilver.layout.dao.ListColorDao;
import com.melrivex.quicksilver.layout.service.ListColorService;

import java.util.UUID;

public class ListColorHome {

	public static final UUID UNIT_ID = UUID.fromString("f9bb1c95-abac-4970-8622-3f4737c0becb");
	public static final String CACHE_REGION = "qs_listcolor";

	private static ListColorDao dao;
	private static ListColorService service;

	public static ListColorDao getDao() {
		return dao;
	}

	public static void setDao(ListColorDao dao) {
		ListColorHome.dao = dao;
	}

	public static ListColorService getService() {
		return service;
	}

	public static void setService(ListColorService service) {
		ListColorHome.service = service;
	}

}
