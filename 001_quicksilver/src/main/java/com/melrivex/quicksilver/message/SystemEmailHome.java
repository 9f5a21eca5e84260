/*
 * Holds shared settings for system email: the unit ID, the cache region and the send status codes.
 * It also holds static DAO and service slots, filled by the setters and null until then.
 */
package com.melrivex.quicksilver.message;

import com.melrivex.quicksilver.message.dao.SystemEmailDao;
import com.melrivex.quicksilver.message.service.SystemEmailService;

import java.util.UUID;

/**
 * 系统邮件缓存类。
 */
public class SystemEmailHome {
	/** 实体ID */
	public static final UUID UNIT_ID = UUID.fromString("fcd47c16-d0f1-42d0-9f9c-e40e10c4329d");
	/** 缓存名称 */
	public static final String CACHE_REGION = "qs_systememail";
	/** 发送状态 -- 发送中 */
	public static final String STATUS_SENDING = "Sending";
	/** 发送状态 -- 已发送 */
	public static final String STATUS_SENT = "Sent";
	/** 发送状态 -- 发送失败 */
	public static final String STATUS_FAILED = "Failed";
	/** dao */
	private static SystemEmailDao dao;
	/** service */
	private static SystemEmailService service;

	/**
	 * Returns null until setDao has run.
	 */
	public static SystemEmailDao getDao() {
		return dao;
	}

	/**
	 * Replaces the one shared DAO for every caller.
	 */
	public static void setDao(SystemEmailDao dao) {
		SystemEmailHome.dao = dao;
	}

	public static SystemEmailService getService() {
		return service;
	}

	public static void setService(SystemEmailService service) {
		SystemEmailHome.service = service;
	}

}
