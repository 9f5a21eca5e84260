/*
 * Keeps the list unit's id, its cache region name and shared numeric list constants, together with
 * one static ListDao and ListService, which are null until their setters are called.
 */
package com.melrivex.quicksilver.layout;

import com.melrivex.quicksilver.layout.dao.ListDao;
import com.melrivex.quicksilver.layout.service.ListService;

import java.util.UUID;

public class ListHome {

	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000011");
	public static final String CACHE_REGION = "qs_list";
	/**
	 * The numeric limits here are plain int constants with no unit attached, so check the code
	 * that reads them before changing a value.
	 */
	public static final int ROW_HEIGHT = 25;
	public static final int MAX_ROW_COUNT = 1000;
	public static final int MOBILE_MAX_PAGE_SIZE = 100;

	private static ListDao dao;
	private static ListService service;

	public static ListDao getDao() {
		return dao;
	}

	public static void setDao(ListDao dao) {
		ListHome.dao = dao;
	}

	public static ListService getService() {
		return service;
	}

	public static void setService(ListService service) {
		ListHome.service = service;
	}

}
