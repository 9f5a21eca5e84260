/*
 * Static holder for the monitor unit: its unit id and one shared DAO and one shared service.
 * Unlike the cluster node holders it has no cache region. The getters return null until the
 * setters run.
 */
package com.melrivex.quicksilver.monitor;

import com.melrivex.quicksilver.monitor.dao.MonitorDao;
import com.melrivex.quicksilver.monitor.service.MonitorService;

import java.util.UUID;

public class MonitorHome {
	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000002004");

	private static MonitorDao dao;

	private static MonitorService service;

	public static MonitorDao getDao() {
		return dao;
	}

	public static void setDao(MonitorDao dao) {
		MonitorHome.dao = dao;
	}

	public static MonitorService getService() {
		return service;
	}

	public static void setService(MonitorService service) {
		MonitorHome.service = service;
	}
}
