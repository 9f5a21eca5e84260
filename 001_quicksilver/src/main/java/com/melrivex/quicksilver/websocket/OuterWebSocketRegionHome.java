package com.melrivex.quicksilver.websocket;

import com.melrivex.quicksilver.websocket.dao.OuterWebSocketRegionDao;
import com.melrivex.quicksilver.websocket.service.OuterWebSocketRegionService;

import java.util.UUID;

/**
 * Facade for outer websocket region module
 */
public class OuterWebSocketRegionHome {

	/** Unit ID */
	public static final UUID UNIT_ID = UUID.fromString("e5fd6763-5afd-42ab-bb0e-78639fec4b49");
	/** Region name for cache */
	public static final String CACHE_REGION = "qs_outerwebsocketregion";

	/**
	 * Stays null until setDao is called. The service's validate reads it through getDao, so
	 * validating before wiring throws NullPointerException.
	 */
	private static OuterWebSocketRegionDao dao;
	/**
	 * Stays null until setService is called. Each setter replaces the one static instance shared
	 * by every caller.
	 */
	private static OuterWebSocketRegionService service;

	/**
	 * Returns DAO implementation of outer websocket region
	 * @return DAO implementation of outer websocket region
	 */
	public static OuterWebSocketRegionDao getDao() {
		// Returns whatever setDao stored last, which is null if it was never called.
		return dao;
	}

	/**
	 * Sets DAO implementation of outer websocket region
	 * @param dao DAO implementation of outer websocket region
	 */
	public static void setDao(OuterWebSocketRegionDao dao) {
		// Replaces the instance for all callers at once. Later getDao calls see only the new one.
		OuterWebSocketRegionHome.dao = dao;
	}

	/**
	 * Returns service implementation of outer websocket region
	 * @return service implementation of outer websocket region
	 */
	public static OuterWebSocketRegionService getService() {
		return service;
	}

	/**
	 * Sets service implementation of outer websocket region
	 * @param service service implementation of outer websocket region
	 */
	public static void setService(OuterWebSocketRegionService service) {
		OuterWebSocketRegionHome.service = service;
	}
	
}
