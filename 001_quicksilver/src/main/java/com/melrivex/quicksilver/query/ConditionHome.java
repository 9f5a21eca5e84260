/*
 * Collects fixed identifiers for query conditions: a unit UUID, a cache region name, and string
 * codes for comparison operators, relative periods, current-user and current-department choices,
 * and sub-item matching. It also holds the condition dao and service in static fields, so every
 * caller in the class loader sees the same pair. Setup code must call setDao and setService before
 * anything reads them, because the getters return null until then.
 */
package com.melrivex.quicksilver.query;

import com.melrivex.quicksilver.query.dao.ConditionDao;
import com.melrivex.quicksilver.query.service.ConditionService;

import java.util.UUID;

public class ConditionHome {
	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000002003");
	public static final String CACHE_REGION = "qs_condition";

	/**
	 * Operator codes; each code with a Not prefix is the negated partner of the code without it,
	 * as with Contain and NotContain.
	 */
	public static final String EQUAL = "Equal";
	public static final String NOT_EQUAL = "NotEqual";
	public static final String GREAT = "Great";
	public static final String GREAT_EQUAL = "GreatEqual";
	public static final String LESS = "Less";
	public static final String LESS_EQUAL = "LessEqual";
	public static final String HAS_DATA = "HasData";
	public static final String NOT_HAS_DATA = "NotHasData";
	public static final String TRUE = "True";
	public static final String FALSE = "False";
	public static final String IN = "In";
	public static final String IN_WITH_SUB = "InWithSub";
	public static final String IN_WITH_PARENT_AND_SUB = "InWithParentAndSub";
	public static final String CONTAIN = "Contain";
	public static final String NOT_CONTAIN = "NotContain";
	public static final String START_WITH = "StartWith";
	public static final String NOT_START_WITH = "NotStartWith";
	public static final String END_WITH = "EndWith";
	public static final String NOT_END_WITH = "NotEndWith";

	public static final String CURRENT = "Current";
	public static final String PREVIOUS = "Previous";
	public static final String NEXT = "Next";
	public static final String CURRENT_PREVIOUS = "CurrentPrevious";
	public static final String CURRENT_NEXT = "CurrentNext";

	public static final String CURRENT_USER = "CurrentUser";
	public static final String NOT_CURRENT_USER = "NotCurrentUser";
	public static final String CURRENT_DEPT = "CurrentDept";
	public static final String CURRENT_DEPT_WITH_SUB = "CurrentDeptWithSub";
	public static final String NOT_CURRENT_DEPT = "NotCurrentDept";
	public static final String NOT_CURRENT_DEPT_WITH_SUB = "NotCurrentDeptWithSub";

	public static final String EQUAL_WITH_SUB = "EqualWithSub";
	public static final String NOT_EQUAL_WITH_SUB = "NotEqualWithSub";

	/**
	 * Shared static holders with no synchronization, so they should be set once during startup
	 * rather than swapped while requests run.
	 */
	private static ConditionDao dao;
	private static ConditionService service;

	public static ConditionDao getDao() {
		return dao;
	}

	public static void setDao(ConditionDao dao) {
		ConditionHome.dao = dao;
	}

	public static ConditionService getService() {
		return service;
	}

	public static void setService(ConditionService service) {
		ConditionHome.service = service;
	}
}
