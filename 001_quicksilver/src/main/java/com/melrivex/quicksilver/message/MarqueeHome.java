/*
 * Holds shared settings for scrolling announcements: the entity unit ID, the cache region name and
 * the string codes for publish range and status. It also holds static slots for the DAO and the
 * service, filled by the setters and read by actions such as MarqueeActionImpl. Both getters
 * return null until their setter has been called.
 */
package com.melrivex.quicksilver.message;

import com.melrivex.quicksilver.message.dao.MarqueeDao;
import com.melrivex.quicksilver.message.service.MarqueeService;

import java.util.UUID;

/**
 * 滚动公告缓存信息类
 */
public class MarqueeHome {
	/** 实体ID */
	public static final UUID UNIT_ID = UUID.fromString("87fba20b-4452-48bf-96f8-596881680b43");
	/** 缓存名称 */
	public static final String CACHE_REGION = "qs_marquee";
	/** dao */
	private static MarqueeDao dao;
	/** service */
	private static MarqueeService service;
	/** 公告发布范围 -- 全员*/
	public static final String PUBLISH_RANGE_ALL = "All";
	/** 公告发布范围 -- 部门*/
	public static final String PUBLISH_RANGE_DEPARTMENT = "Department";
	/** 公告发布范围 -- 范围*/
	public static final String PUBLISH_RANGE_RANGE = "Range";

	/** 滚动公告状态 -- 新建*/
	public static final String STATUS_NEW = "New";
	/** 滚动公告状态 -- 待生效*/
	public static final String STATUS_WAITING = "Waiting";
	/** 滚动公告状态 -- 有效*/
	public static final String STATUS_ACTIVE = "Active";
	/** 滚动公告状态 -- 失效*/
	public static final String STATUS_TIMEOUT = "Timeout";
	/** 滚动公告状态 -- 已取消*/
	public static final String STATUS_CANCEL = "Cancel";

	/**
	 * Returns whatever setDao last stored, or null before that.
	 */
	public static MarqueeDao getDao() {
		return dao;
	}

	/**
	 * Replaces the one instance shared by every caller; the last call wins.
	 */
	public static void setDao(MarqueeDao dao) {
		MarqueeHome.dao = dao;
	}

	public static MarqueeService getService() {
		return service;
	}

	public static void setService(MarqueeService service) {
		MarqueeHome.service = service;
	}

}
