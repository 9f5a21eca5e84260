/*
 * Holds one FieldLinkageDao and one FieldLinkageService in static fields, with a fixed unit id, a
 * cache region name and three expression type names. Getters return null until the matching setter
 * has run.
 */
package com.melrivex.quicksilver.unit;

import com.melrivex.quicksilver.unit.dao.FieldLinkageDao;
import com.melrivex.quicksilver.unit.service.FieldLinkageService;

import java.util.UUID;

/**
 * Static class to hold fieldlinkage service etc. instances.
 * 
 */
public class FieldLinkageHome {

	public static final UUID UNIT_ID = UUID.fromString("40eba8c0-a081-407b-af87-a7b219ea25a9");

	private static FieldLinkageDao dao;
	private static FieldLinkageService service;

	public final static String CACHE_REGION = "qs_fieldlinkage";
	/**
	 * The expression type names are mixed-case strings, and String.equals is case-sensitive, so
	 * "Sql" does not equal "SQL".
	 */
	public final static String EXPRESSION_TYPE_ENTITY_FIELD = "EntityField";
	public final static String EXPRESSION_TYPE_SQL = "Sql";
	public final static String EXPRESSION_TYPE_JAVASCRIPT = "JavaScript";

	public static FieldLinkageDao getDao() {
		return dao;
	}

	public static void setDao(FieldLinkageDao dao) {
		FieldLinkageHome.dao = dao;
	}

	public static FieldLinkageService getService() {
		return service;
	}

	public static void setService(FieldLinkageService service) {
		FieldLinkageHome.service = service;
	}

}
