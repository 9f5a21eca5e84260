/*
 * Holds static constants and a shared dao and service for homepage items. Callers such as the
 * action class read the service through getService, so setService must run before any such call or
 * they receive null.
 */
package com.melrivex.quicksilver.homepage;

import com.melrivex.quicksilver.homepage.dao.HomepageItemDao;
import com.melrivex.quicksilver.homepage.service.HomepageItemService;

import java.util.UUID;

public class HomepageItemHome {

	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000017");

	public static final String CACHE_REGION = "qs_homepage";

	public static final UUID PAGE_ID = UUID.fromString("9b796431-f132-49d1-b306-5d1d618f9c1b");
	public static final UUID EDIT_QUERYSCHEMA = UUID.fromString("9cc262fe-70e4-420e-9be9-6a74f63f412c");
	public static final UUID EDIT_OTHER = UUID.fromString("224aa0c8-3461-4bd7-9fd6-3283cdbc9867");

	/**
	 * Equal in value to EDIT_QUERYSCHEMA, so one id matches both constants.
	 */
	public static final UUID TYPE_QUERY = UUID.fromString("9cc262fe-70e4-420e-9be9-6a74f63f412c");
	public static final UUID TYPE_CHART = UUID.fromString("f6f4ec41-5e7d-41f0-8872-8f22fe55a581");
	public static final UUID TYPE_REPORT = UUID.fromString("c3470bbc-1381-4038-9b7f-323abee59825");
	/**
	 * Equal in value to EDIT_OTHER, so one id matches both constants.
	 */
	public static final UUID TYPE_OTHER = UUID.fromString("224aa0c8-3461-4bd7-9fd6-3283cdbc9867");

	/**
	 * Position names are plain strings, and nothing in this class checks values against them.
	 */
	public static final String POSITION_TOP = "top";
	public static final String POSITION_LEFT = "left";
	public static final String POSITION_RIGHT = "right";

	private static HomepageItemDao dao;
	private static HomepageItemService service;

	public static HomepageItemDao getDao() {
		return dao;
	}

	public static void setDao(HomepageItemDao dao) {
		HomepageItemHome.dao = dao;
	}

	public static HomepageItemService getService() {
		return service;
	}

	public static void setService(HomepageItemService service) {
		HomepageItemHome.service = service;
	}

}
