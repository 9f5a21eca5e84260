/*
 * Holds fixed identifiers and string tags for privileges, plus one DAO and one service instance
 * that every caller shares through static getters. Both fields start as null and stay null until
 * setDao and setService are called, so any getter used before that returns null. Each setter
 * replaces the instance for all callers at once.
 */
package com.melrivex.quicksilver.privilege;

import com.melrivex.quicksilver.privilege.dao.PrivilegeDao;
import com.melrivex.quicksilver.privilege.service.PrivilegeService;

import java.util.UUID;

public class PrivilegeHome {

	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000001006");
	public static final String CACHE_REGION = "qs_privilege";

	public static final UUID EDITID_ENTITY = UUID.fromString("5992c3d2-0b4a-478c-bbfa-2089819ad575");

	public static final String UAF_TYPE_FIELD = "Field";
	public static final String UAF_TYPE_RELATION = "Relation";
	public static final String UAF_TYPE_RELATION_FIELD = "RelationField";

	public static final Object OPERATOR_AND = "And";
	public static final Object OPERATOR_OR = "Or";

	private static PrivilegeDao dao;
	private static PrivilegeService service;

	public static PrivilegeDao getDao() {
		return dao;
	}

	public static void setDao(PrivilegeDao dao) {
		PrivilegeHome.dao = dao;
	}

	public static PrivilegeService getService() {
		return service;
	}

	public static void setService(PrivilegeService service) {
		PrivilegeHome.service = service;
	}

}
