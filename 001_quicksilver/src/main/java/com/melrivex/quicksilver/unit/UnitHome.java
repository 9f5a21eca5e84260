/*
 * Holds one UnitDao and one UnitService in static fields, with a fixed unit id, a cache region, an
 * edit id and the key type and source type names. Getters return null until the matching setter
 * has run.
 */
package com.melrivex.quicksilver.unit;

import com.melrivex.quicksilver.unit.dao.UnitDao;
import com.melrivex.quicksilver.unit.service.UnitService;

import java.util.UUID;

/**
 * Static class to hold unit service etc. instances.
 * 
 */
public class UnitHome {

	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000001");

	private static UnitDao dao;

	/**
	 * Static and shared, so each setService call replaces it for every caller.
	 */
	private static UnitService service;

	public final static String CACHE_REGION = "qs_unit";

	/**
	 * A fixed UUID kept apart from UNIT_ID; both are parsed once when the class loads.
	 */
	public final static UUID EDITID_ENTITY = UUID.fromString("541c707d-79dd-4dbb-85fc-1a214fd5fce4");

	/** UUID 类型主键 */
	public final static String KEY_TYPE_UUID = "Uuid";

	/** 整型主键 */
	public final static String KEY_TYPE_INT = "Int";

	/** 长整型主键 */
	public final static String KEY_TYPE_BIGINT = "BigInt";

	/** 本地数据源 */
	public final static String SOURCE_TYPE_LOCAL = "Local";

	/** Web 服务数据源 */
	public final static String SOURCE_TYPE_WEB_SERVICE = "WebService";

	/** Web 服务数据库混合数据源 */
	public final static String SOURCE_TYPE_WEB_SERVICE_AND_LOCAL = "WebServiceAndLocal";

	public static void setDao(UnitDao dao) {
		UnitHome.dao = dao;
	}

	public static UnitDao getDao() {
		return dao;
	}

	public static UnitService getService() {
		return service;
	}

	public static void setService(UnitService service) {
		UnitHome.service = service;
	}
}
