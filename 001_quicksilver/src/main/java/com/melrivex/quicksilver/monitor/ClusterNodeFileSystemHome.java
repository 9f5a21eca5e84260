/*
 * Static holder for the cluster node file system unit: its unit id, its cache region name, and one
 * shared DAO and one shared service. Until setDao and setService are called, the getters return
 * null.
 */
package com.melrivex.quicksilver.monitor;

import com.melrivex.quicksilver.monitor.dao.ClusterNodeFileSystemDao;
import com.melrivex.quicksilver.monitor.service.ClusterNodeFileSystemService;

import java.util.UUID;

public class ClusterNodeFileSystemHome {
	public static final UUID UNIT_ID = UUID.fromString("98480e11-c877-4ee5-8cfd-754a2301d2b1");
	public static final String CACHE_REGION = "qs_clusternodefilesystem";

	/**
	 * These static fields are shared by every caller, and each setter call replaces the earlier
	 * instance for all of them.
	 */
	private static ClusterNodeFileSystemDao dao;
	private static ClusterNodeFileSystemService service;

	public static ClusterNodeFileSystemDao getDao() {
		return dao;
	}

	public static void setDao(ClusterNodeFileSystemDao dao) {
		ClusterNodeFileSystemHome.dao = dao;
	}

	public static ClusterNodeFileSystemService getService() {
		return service;
	}

	public static void setService(ClusterNodeFileSystemService service) {
		ClusterNodeFileSystemHome.service = service;
	}

}
