/*
 * Holds shared settings for short messages: the unit ID, the cache region and the Sending, Sent
 * and Failed status codes. It also holds static DAO and service slots that the setters fill and
 * the getters return, null until set.
 */
package com.melrivex.quicksilver.message;

import com.melrivex.quicksilver.message.dao.ShortMessageDao;
import com.melrivex.quicksilver.message.service.ShortMessageService;

import java.util.UUID;

/**
 * 短信缓存信息类
 */
public class ShortMessageHome {
	/** 实体ID */
	public static final UUID UNIT_ID = UUID.fromString("4a31273a-b5ba-4214-a06c-ee59035869a8");
	/** 缓存名称 */
	public static final String CACHE_REGION = "qs_shortmessage";
	/** 短信状态 -- 发送中 */
	public static final String STATUS_SENDING = "Sending";
	/** 短信状态 -- 已发送 */
	public static final String STATUS_SENT = "Sent";
	/** 短信状态 -- 发送失败 */
	public static final String STATUS_FAILED = "Failed";
	/** dao */
	private static ShortMessageDao dao;
	/** service */
	private static ShortMessageService service;

	/**
	 * Returns null until setDao has run.
	 */
	public static ShortMessageDao getDao() {
		return dao;
	}

	/**
	 * Replaces the one shared DAO for every caller.
	 */
	public static void setDao(ShortMessageDao dao) {
		ShortMessageHome.dao = dao;
	}

	public static ShortMessageService getService() {
		return service;
	}

	public static void setService(ShortMessageService service) {
		ShortMessageHome.service = service;
	}

}
