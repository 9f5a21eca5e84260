/*
 * Holds the system message unit ID and cache region, plus static DAO and service slots that
 * SystemMessageActionImpl reads after the setters fill them.
 */
package com.melrivex.quicksilver.message;

import com.melrivex.quicksilver.message.dao.SystemMessageDao;
import com.melrivex.quicksilver.message.service.SystemMessageService;

import java.util.UUID;

/**
 * 系统消息缓存类。
 */
public class SystemMessageHome {
	/** 实体ID */
	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000024");
	/** 缓存名称 */
	public static final String CACHE_REGION = "qs_systemmessage";
	/** dao */
	private static SystemMessageDao dao;
	/** service */
	private static SystemMessageService service;

	/**
	 * Returns null until setDao has run.
	 */
	public static SystemMessageDao getDao() {
		return dao;
	}

	/**
	 * Replaces the DAO that every caller of getDao sees.
	 */
	public static void setDao(SystemMessageDao dao) {
		SystemMessageHome.dao = dao;
	}

	public static SystemMessageService getService() {
		return service;
	}

	public static void setService(SystemMessageService service) {
		SystemMessageHome.service = service;
	}

}
