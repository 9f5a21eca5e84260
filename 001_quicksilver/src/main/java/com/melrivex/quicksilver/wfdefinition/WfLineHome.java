package com.melrivex.quicksilver.wfdefinition;

import com.melrivex.quicksilver.wfdefinition.dao.WfLineDao;
import com.melrivex.quicksilver.wfdefinition.service.WfLineService;

import java.util.UUID;

/**
 * Facade for line module
 */
public class WfLineHome {

	/** Unit ID */
	public static final UUID UNIT_ID = UUID.fromString("f0ee0fe7-3e65-421a-a539-b47d4881418a");
	/** Region name for cache */
	public static final String CACHE_REGION = "wf_line";

	/** Condition type of JavaScript script */
	public static final String CONDITION_TYPE_JAVASCRIPT = "JavaScript";
	/** Condition type of SQL statement */
	public static final String CONDITION_TYPE_SQL = "Sql";

	/**
	 * Stays null until setDao is called. The condition types above are plain strings, so nothing
	 * here limits a line to those two values.
	 */
	private static WfLineDao dao;
	/**
	 * Stays null until setService is called. It is shared by all callers.
	 */
	private static WfLineService service;

	/**
	 * Returns DAO implementation of line
	 * @return DAO implementation of line
	 */
	public static WfLineDao getDao() {
		// Returns null if setDao has not run yet.
		return dao;
	}

	/**
	 * Sets DAO implementation of line
	 * @param dao DAO implementation of line
	 */
	public static void setDao(WfLineDao dao) {
		// Replaces the shared DAO for all later callers.
		WfLineHome.dao = dao;
	}

	/**
	 * Returns service implementation of line
	 * @return service implementation of line
	 */
	public static WfLineService getService() {
		return service;
	}

	/**
	 * Sets service implementation of line
	 * @param service service implementation of line
	 */
	public static void setService(WfLineService service) {
		WfLineHome.service = service;
	}

}
