/*
 * Holds the timer-log unit's identity, its cache region, and the codes for call types and run
 * statuses. It also keeps static slots for the log DAO and service, which stay null until set.
 */
package com.melrivex.quicksilver.timer;

import com.melrivex.quicksilver.timer.dao.TimerLogDao;
import com.melrivex.quicksilver.timer.service.TimerLogService;

import java.util.UUID;

public class TimerLogHome {
	public final static UUID UNIT_ID = UUID.fromString("429a0d3b-4328-4243-917a-636f15fe7e08");
	public final static String CACHE_REGION = "qs_timerlog";

	public final static String CALL_TYPE_AUTO = "Auto";
	public final static String CALL_TYPE_MANUAL = "Manual";
	/**
	 * The log DAO writes a run as Running and later rewrites it to Success, Failed or Terminated;
	 * Skip rows are written already finished.
	 */
	public final static String STATUS_RUNNING = "Running";
	public final static String STATUS_SUCCESS = "Success";
	public final static String STATUS_FAILED = "Failed";
	public final static String STATUS_TERMINATED = "Terminated";
	public final static String STATUS_SKIP = "Skip";

	private static TimerLogDao dao;
	public static TimerLogDao getDao() {
		return dao;
	}
	public static void setDao(TimerLogDao dao) {
		TimerLogHome.dao = dao;
	}
	private static TimerLogService service;
	public static TimerLogService getService() {
		return service;
	}
	public static void setService(TimerLogService service) {
		TimerLogHome.service = service;
	}
}
