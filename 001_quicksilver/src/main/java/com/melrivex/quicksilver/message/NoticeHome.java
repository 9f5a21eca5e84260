/*
 * Holds shared settings for notices: the unit ID, the cache region, the media codes and a send
 * interval in milliseconds. It also holds static DAO and service slots that must be set before
 * NoticeActionImpl reads them.
 */
package com.melrivex.quicksilver.message;

import com.melrivex.quicksilver.message.dao.NoticeDao;
import com.melrivex.quicksilver.message.service.NoticeService;

import java.util.UUID;

/**
 * 系统/公共通知缓存类
 */
public class NoticeHome {
	/** 实体ID */
	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000023");
	/** 缓存名称 */
	public static final String CACHE_REGION = "qs_notice";
	/** 发送介质 -- 系统消息 */
	public static final String MEDIA_SYSTEM_MESSAGE = "SystemMessage";
	/** 发送介质 -- 短信 */
	public static final String MEDIA_SHORT_MESSAGE = "ShortMessage";
	/** 发送介质 -- 邮件 */
	public static final String MEDIA_EMAIL = "Email";
	/** 发送之间间隔 */
	public static final int EMAIL_INTERVAL_MILLIS = 500;

	/** dao */
	private static NoticeDao dao;
	/** service */
	private static NoticeService service;

	/**
	 * Returns null until setDao has run.
	 */
	public static NoticeDao getDao() {
		return dao;
	}

	/**
	 * Replaces the DAO used by every caller of getDao.
	 */
	public static void setDao(NoticeDao dao) {
		NoticeHome.dao = dao;
	}

	public static NoticeService getService() {
		return service;
	}

	public static void setService(NoticeService service) {
		NoticeHome.service = service;
	}

}
