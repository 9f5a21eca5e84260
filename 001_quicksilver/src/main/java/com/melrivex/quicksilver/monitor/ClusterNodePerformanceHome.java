/*
 * Static holder for the cluster node performance unit: its unit id, its cache region name, and one
 * shared DAO and one shared service. Until setDao and setService are called, the getters return
 * null.
 */
package com.melrivex.quicksilver.monitor;

import com.melrivex.quicksilver.monitor.dao.ClusterNodePerformanceDao;
import com.melrivex.quicksilver.monitor.service.ClusterNodePerformanceService;

import java.util.UUID;

public class ClusterNodePerformanceHome {
	public static final UUID UNIT_ID = UUID.fromString("04b12a40-da86-496a-a251-cfdce39c3b3a");
	public static final String CACHE_REGION = "qs_clusternodeperformance";

	/**
	 * Each setter call replaces the earlier instance for every caller, because the fields are
	 * static.
	 */
	private static ClusterNodePerformanceDao dao;
	private static ClusterNodePerformanceService service;

	public static ClusterNodePerformanceDao getDao() {
		return dao;
	}

	public static void setDao(ClusterNodePerformanceDao dao) {
		ClusterNodePerformanceHome.dao = dao;
	}

	public static ClusterNodePerformanceService getService() {
		return service;
	}

	public static void setService(ClusterNodePerformanceService service) {
		ClusterNodePerformanceHome.service = service;
	}

}
