/*
 * Static holder for the cluster node unit: its unit id, its cache region name, two status strings,
 * and one shared DAO and one shared service. Until setDao and setService are called, the getters
 * return null.
 */
package com.melrivex.quicksilver.monitor;

import com.melrivex.quicksilver.monitor.dao.ClusterNodeDao;
import com.melrivex.quicksilver.monitor.service.ClusterNodeService;

import java.util.UUID;

public class ClusterNodeHome {
	public static final UUID UNIT_ID = UUID.fromString("f580bcca-add9-4d56-8b2e-b43bc3ce13b0");
	public static final String CACHE_REGION = "qs_clusternode";
	/**
	 * Shared status texts, so status values can be compared against these constants instead of
	 * literal strings.
	 */
	public static final String STATUS_OK = "OK";
	public static final String STATUS_NA = "N/A";

	private static ClusterNodeDao dao;
	private static ClusterNodeService service;

	public static ClusterNodeDao getDao() {
		return dao;
	}

	public static void setDao(ClusterNodeDao dao) {
		ClusterNodeHome.dao = dao;
	}

	public static ClusterNodeService getService() {
		return service;
	}

	public static void setService(ClusterNodeService service) {
		ClusterNodeHome.service = service;
	}

}
