/*
 * Keeps the view item button unit's id, its cache region name, and one static ViewItemButtonDao
 * and ViewItemButtonService. Both stay null until their setters run, and each setter replaces the
 * instance every caller gets.
 */
package com.melrivex.quicksilver.layout;

import com.melrivex.quicksilver.layout.dao.ViewItemButtonDao;
import com.melrivex.quicksilver.layout.service.ViewItemButtonService;

import java.util.UUID;

public class ViewItemButtonHome {

	public static final UUID UNIT_ID = UUID.fromString("1483fd8c-d559-45c4-879f-df0edbae3f7a");
	public static final String CACHE_REGION = "qs_viewitembutton";
	private static ViewItemButtonDao dao;
	private static ViewItemButtonService service;

	public static ViewItemButtonDao getDao() {
		return dao;
	}

	public static void setDao(ViewItemButtonDao dao) {
		ViewItemButtonHome.dao = dao;
	}

	public static ViewItemButtonService getService() {
		return service;
	}

	public static void setService(ViewItemButtonService service) {
		ViewItemButtonHome.service = service;
	}
}
