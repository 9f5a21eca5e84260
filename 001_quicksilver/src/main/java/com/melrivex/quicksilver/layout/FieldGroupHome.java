/*
 * Keeps the field group unit's id, its cache region name, and one static FieldGroupDao and
 * FieldGroupService. Both are null until their setters are called, and each setter replaces the
 * instance every caller sees.
 */
package com.melrivex.quicksilver.layout;

import com.melrivex.quicksilver.layout.dao.FieldGroupDao;
import com.melrivex.quicksilver.layout.service.FieldGroupService;

import java.util.UUID;

public class FieldGroupHome {

	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000003");
	public static final String CACHE_REGION = "qs_fieldgroup";

	private static FieldGroupDao dao;
	private static FieldGroupService service;

	public static FieldGroupDao getDao() {
		return dao;
	}

	public static void setDao(FieldGroupDao dao) {
		FieldGroupHome.dao = dao;
	}

	public static void setService(FieldGroupService service) {
		FieldGroupHome.service = service;
	}

	public static FieldGroupService getService() {
		return service;
	}

}
