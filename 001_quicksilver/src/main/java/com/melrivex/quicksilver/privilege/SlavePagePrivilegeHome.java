/*
 * Holds the slave page privilege unit identifier and cache region, and a single DAO and service
 * that every caller shares. The static fields stay null until setDao and setService run.
 */
package com.melrivex.quicksilver.privilege;

import com.melrivex.quicksilver.privilege.dao.SlavePagePrivilegeDao;
import com.melrivex.quicksilver.privilege.service.SlavePagePrivilegeService;

import java.util.UUID;

public class SlavePagePrivilegeHome {

	public static final UUID UNIT_ID = UUID.fromString("1d88aba9-54db-434b-ad8a-6909ed14105d");
	public static final String CACHE_REGION = "qs_slavepageprivilege";

	private static SlavePagePrivilegeDao dao;
	private static SlavePagePrivilegeService service;

	public static SlavePagePrivilegeDao getDao() {
		return dao;
	}

	public static void setDao(SlavePagePrivilegeDao dao) {
		SlavePagePrivilegeHome.dao = dao;
	}

	public static SlavePagePrivilegeService getService() {
		return service;
	}

	public static void setService(SlavePagePrivilegeService service) {
		SlavePagePrivilegeHome.service = service;
	}

}
