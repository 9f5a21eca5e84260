/*
 * Keeps the view item field unit's id, its cache region name, and one static ViewItemFieldDao and
 * ViewItemFieldService. Both are null until set, and each setter replaces the shared instance.
 */
package com.melrivex.quicksilver.layout;

import com.melrivex.quicksilver.layout.dao.ViewItemFieldDao;
import com.melrivex.quicksilver.layout.service.ViewItemFieldService;

import java.util.UUID;

public class ViewItemFieldHome {

	public static final UUID UNIT_ID = UUID.fromString("0bd0ac10-dded-4d37-a03a-a284856445be");
	public static final String CACHE_REGION = "qs_viewitemfield";

	private static ViewItemFieldDao dao;
	private static ViewItemFieldService service;

	public static ViewItemFieldDao getDao() {
		return dao;
	}

	public static void setDao(ViewItemFieldDao dao) {
		ViewItemFieldHome.dao = dao;
	}

	public static ViewItemFieldService getService() {
		return service;
	}

	public static void setService(ViewItemFieldService service) {
		ViewItemFieldHome.service = service;
	}
}
