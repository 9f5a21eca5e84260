/*
 * Supplies the role privilege unit identifier and cache region, plus one shared DAO and service.
 * Both are null until their setters are called, and a setter replaces the instance for all
 * callers.
 */
package com.melrivex.quicksilver.privilege;

import com.melrivex.quicksilver.privilege.dao.RolePrivilegeDao;
import com.melrivex.quicksilver.privilege.service.RolePrivilegeService;

import java.util.UUID;

public class RolePrivilegeHome {

	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000001007");
	public static final String CACHE_REGION = "qs_roleprivilege";

	private static RolePrivilegeDao dao;
	private static RolePrivilegeService service;

	public static RolePrivilegeDao getDao() {
		return dao;
	}

	public static void setDao(RolePrivilegeDao dao) {
		RolePrivilegeHome.dao = dao;
	}

	public static RolePrivilegeService getService() {
		return service;
	}

	public static void setService(RolePrivilegeService service) {
		RolePrivilegeHome.service = service;
	}

}
