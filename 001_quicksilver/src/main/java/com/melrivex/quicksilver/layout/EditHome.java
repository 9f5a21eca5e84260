/*
 * Holds the edit unit's id, its cache region name, and one static EditDao and EditService, which
 * stay null until the setters are called and are shared by every caller through the getters.
 */
package com.melrivex.quicksilver.layout;

import com.melrivex.quicksilver.layout.dao.EditDao;
import com.melrivex.quicksilver.layout.service.EditService;

import java.util.UUID;

public class EditHome {

	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000012");
	public static final String CACHE_REGION = "qs_edit";

	private static EditDao dao;
	private static EditService service;

	public static EditDao getDao() {
		return dao;
	}

	public static void setDao(EditDao dao) {
		EditHome.dao = dao;
	}

	public static EditService getService() {
		return service;
	}

	public static void setService(EditService service) {
		EditHome.service = service;
	}

}
