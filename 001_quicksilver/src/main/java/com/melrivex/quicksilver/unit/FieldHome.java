/*
 * Holds one FieldDao and one FieldService in static fields, together with a fixed unit id, a cache
 * region and string constants for field sources, default value types, list alignment and select
 * modes. Getters return null until the matching setter has run.
 */
package com.melrivex.quicksilver.unit;

import com.melrivex.quicksilver.unit.dao.FieldDao;
import com.melrivex.quicksilver.unit.service.FieldService;

import java.util.UUID;

/**
 * Static class to hold field service etc. instances.
 * 
 */
public class FieldHome {

	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000002");

	private static FieldDao dao;

	private static FieldService service;

	public final static String CACHE_REGION = "qs_field";
	public final static String SOURCE_LOCAL = "local";
	public final static String SOURCE_JOIN = "join";
	public final static String SOURCE_SQL = "sql";
	public final static String SOURCE_CONSTANT = "constant";
	public final static String SOURCE_TABLE = "table";

	public final static String DEFAULT_VALUE_TYPE_SERVER_VALUE = "ServerValue";
	public final static String DEFAULT_VALUE_TYPE_CLIENT_JAVASCRIPT = "ClientJavaScript";

	public final static UUID DICTID_TYPE = UUID.fromString("4d2eec6d-5f41-4c38-9ad1-c04ded9e3110");

	public final static String LISTALIGN_DEFAULT = "default";
	public final static String LISTALIGN_LEFT = "left";
	public final static String LISTALIGN_CENTER = "center";
	public final static String LISTALIGN_RIGHT = "right";

	/**
	 * SELECT_LOCAL is null and SELECT_ALL is an empty array, so code that tells them apart must
	 * test for null before checking length.
	 */
	public final static String[] SELECT_LOCAL = null;
	/**
	 * A single zero-length array shared by every user; having no elements, it has nothing that can
	 * be changed.
	 */
	public final static String[] SELECT_ALL = new String[0];

	public final static int MAX_I18N_FIELD_SIZE = 2000;

	public static FieldDao getDao() {
		return dao;
	}

	public static void setDao(FieldDao dao) {
		FieldHome.dao = dao;
	}

	public static void setService(FieldService service) {
		FieldHome.service = service;
	}

	public static FieldService getService() {
		return service;
	}
}
