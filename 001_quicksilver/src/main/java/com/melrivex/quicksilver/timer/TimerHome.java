/*
 * Holds the timer unit's identity, its cache region and the string codes for intervals, job types
 * and startup modes. It also keeps static slots for the timer DAO and service, which stay null
 * until their setters are called.
 */
package com.melrivex.quicksilver.timer;

import com.melrivex.quicksilver.timer.dao.TimerDao;
import com.melrivex.quicksilver.timer.service.TimerService;

import java.util.UUID;

public class TimerHome {
	public final static UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000022");
	public final static String CACHE_REGION = "qs_timer";

	public final static String INTERVAL_YEAR = "year";
	public final static String INTERVAL_MONTH = "month";
	public final static String INTERVAL_DATE = "date";
	public final static String INTERVAL_HOUR = "hour";
	public final static String INTERVAL_MINUTE = "minute";

	public final static String TYPE_JAVA_CLASS = "JavaClass";
	public final static String TYPE_SQL = "Sql";
	public final static String TYPE_SQL_FILE = "SqlFile";

	public final static String STARTUP_NONE = "None";
	public final static String STARTUP_RUN = "Run";
	public final static String STARTUP_COMPLEMENT = "Complement";
	public final static String STARTUP_RUN_ONCE = "RunOnce";

	/**
	 * Callers such as the timer actions read these slots on each request, so setDao and setService
	 * must run first; until then the getters return null.
	 */
	private static TimerDao dao;
	public static TimerDao getDao() {
		return dao;
	}
	public static void setDao(TimerDao dao) {
		TimerHome.dao = dao;
	}
	private static TimerService service;
	public static TimerService getService() {
		return service;
	}
	public static void setService(TimerService service) {
		TimerHome.service = service;
	}
}
