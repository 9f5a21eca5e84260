package com.melrivex.quicksilver.wfdefinition;

import com.melrivex.quicksilver.wfdefinition.dao.WfVersionDao;
import com.melrivex.quicksilver.wfdefinition.service.WfVersionService;

import java.util.UUID;

/**
 * Facade for version module
 */
public class WfVersionHome {

	/** Unit ID */
	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000003002");
	/** Region name for cache */
	public static final String CACHE_REGION = "wf_version";

	/** Status of new */
	public static final String STATUS_NEW = "New";
	/** Status of active */
	public static final String STATUS_ACTIVE = "Active";
	/** Status of expired */
	public static final String STATUS_EXIIRED = "Expired";

	// Notice source BEGIN
	/** Notice source of default */
	public static final String NOTICE_SOURCE_DEFAULT = "Default";
	/** Notice source of custom */
	public static final String NOTICE_SOURCE_CUSTOM = "Custom";
	// Notice source END

	private static WfVersionDao dao;
	/**
	 * Stays null until setService is called, and the DAO above likewise until setDao. The status
	 * and notice-source constants are plain strings, and STATUS_EXIIRED is referenced under that
	 * exact name.
	 */
	private static WfVersionService service;

	/**
	 * Returns DAO implementation of version
	 * @return DAO implementation of version
	 */
	public static WfVersionDao getDao() {
		// Returns null if setDao has not run yet.
		return dao;
	}

	/**
	 * Sets DAO implementation of version
	 * @param dao DAO implementation of version
	 */
	public static void setDao(WfVersionDao dao) {
		// Replaces the shared DAO for all later callers.
		WfVersionHome.dao = dao;
	}

	/**
	 * Returns service implementation of version
	 * @return service implementation of version
	 */
	public static WfVersionService getService() {
		return service;
	}

	/**
	 * Sets service implementation of version
	 * @param service service implementation of version
	 */
	public static void setService(WfVersionService service) {
		WfVersionHome.service = service;
	}

}
