/*
 * Holds the unit id, the cache region name and a shared static dao and service for mobile homepage
 * items. The dao and service start as null and are set through the setters, each call replacing
 * the earlier instance for all callers.
 */
package com.melrivex.quicksilver.homepage;

import com.melrivex.quicksilver.homepage.dao.MobileHomepageItemDao;
import com.melrivex.quicksilver.homepage.service.MobileHomepageItemService;

import java.util.UUID;

public class MobileHomepageItemHome {

	public static final UUID UNIT_ID = UUID.fromString("be2ed128-b1a4-4e08-a89a-98381799c577");

	public static final String CACHE_REGION = "qs_mobilehomepageitem";

	private static MobileHomepageItemDao dao;
	private static MobileHomepageItemService service;

	public static MobileHomepageItemDao getDao() {
		return dao;
	}

	public static void setDao(MobileHomepageItemDao dao) {
		MobileHomepageItemHome.dao = dao;
	}

	public static MobileHomepageItemService getService() {
		return service;
	}

	public static void setService(MobileHomepageItemService service) {
		MobileHomepageItemHome.service = service;
	}

}
