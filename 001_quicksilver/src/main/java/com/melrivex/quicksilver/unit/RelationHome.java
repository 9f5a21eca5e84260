/*
 * Holds one RelationDao and one RelationService in static fields, with a fixed unit id, a cache
 * region name and the relation type and delete action names. Getters return null until the
 * matching setter has run.
 */
package com.melrivex.quicksilver.unit;

import com.melrivex.quicksilver.unit.dao.RelationDao;
import com.melrivex.quicksilver.unit.service.RelationService;

import java.util.UUID;

/**
 * Static class to hold relation service etc. instances.
 * 
 */
public class RelationHome {

	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000004");

	private static RelationDao dao;
	private static RelationService service;

	public final static String CACHE_REGION = "qs_relation";
	/**
	 * The two type values and the three delete action values below are all lowercase strings.
	 */
	public final static String TYPE_FIELD = "field";
	public final static String TYPE_TABLE = "table";
	public final static String DELETE_ACTION_CASCADE = "cascade";
	public final static String DELETE_ACTION_CANCEL = "cancel";
	public final static String DELETE_ACTION_UNSET = "unset";

	public static RelationDao getDao() {
		return dao;
	}

	public static void setDao(RelationDao dao) {
		RelationHome.dao = dao;
	}

	public static RelationService getService() {
		return service;
	}

	public static void setService(RelationService service) {
		RelationHome.service = service;
	}
}
