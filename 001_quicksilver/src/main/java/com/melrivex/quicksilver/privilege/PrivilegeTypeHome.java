/*
 * Keeps eight fixed privilege type identifiers and one shared DAO and service pair, reached
 * through static accessors. The dao and service fields default to null until their setters run,
 * and each later call to a setter replaces the instance every caller sees.
 */
package com.melrivex.quicksilver.privilege;

import com.melrivex.quicksilver.privilege.dao.PrivilegeTypeDao;
import com.melrivex.quicksilver.privilege.service.PrivilegeTypeService;

import java.util.UUID;

public class PrivilegeTypeHome {

	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000001005");
	public static final String CACHE_REGION = "qs_privilegetype";

	/**
	 * These UUIDs are parsed once when the class loads, so their values never change at run time.
	 * Their third group matches the last group of UNIT_ID, and their final group runs from 1 to 8
	 * in the order they are declared.
	 */
	public static final UUID CREATE = UUID.fromString("00000000-0000-0000-1005-000000000001");
	public static final UUID READ = UUID.fromString("00000000-0000-0000-1005-000000000002");
	public static final UUID UPDATE = UUID.fromString("00000000-0000-0000-1005-000000000003");
	public static final UUID DELETE = UUID.fromString("00000000-0000-0000-1005-000000000004");
	public static final UUID ASSIGN = UUID.fromString("00000000-0000-0000-1005-000000000005");
	public static final UUID MANAGE = UUID.fromString("00000000-0000-0000-1005-000000000006");
	public static final UUID CLOSE = UUID.fromString("00000000-0000-0000-1005-000000000007");
	public static final UUID REVISE = UUID.fromString("00000000-0000-0000-1005-000000000008");

	private static PrivilegeTypeDao dao;
	private static PrivilegeTypeService service;

	public static PrivilegeTypeDao getDao() {
		return dao;
	}

	public static void setDao(PrivilegeTypeDao dao) {
		PrivilegeTypeHome.dao = dao;
	}

	public static PrivilegeTypeService getService() {
		return service;
	}

	public static void setService(PrivilegeTypeService service) {
		PrivilegeTypeHome.service = service;
	}

}
