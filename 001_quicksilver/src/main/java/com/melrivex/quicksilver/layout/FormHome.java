package com.melrivex.quicksilver.layout;

import com.melrivex.quicksilver.layout.dao.FormDao;
import com.melrivex.quicksilver.layout.service.FormService;

import java.util.UUID;

/**
 * Static registry of the form DAO and service, plus the field group display modes. The getters
 * return null until the matching setter has run.
 */
public class FormHome {

	public static final UUID UNIT_ID = UUID.fromString("ad8dec17-6a8e-45ba-8037-44d43358bc9d");
	public static final String CACHE_REGION = "qs_form";

	/**
	 * The group mode that none field group is displayed.
	 */
	public static final String GROUP_MODE_NONE = "None";

	/**
	 * The group mode that single field group is displayed.
	 */
	public static final String GROUP_MODE_SINGLE = "Single";

	/**
	 * The group mode that one field group on the left and one field group on the right are displayed.
	 */
	public static final String GROUP_MODE_DOUBLE = "Double";

	private static FormDao dao;
	private static FormService service;

	public static FormDao getDao() {
		return dao;
	}

	public static void setDao(FormDao dao) {
		FormHome.dao = dao;
	}

	public static FormService getService() {
		return service;
	}

	public static void setService(FormService service) {
		FormHome.service = service;
	}

}
