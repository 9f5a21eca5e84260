/*
 * Holds the special-path unit id, cache region, match-mode values and setting keys. It also keeps
 * static DAO and service references, which are null until setDao and setService are called.
 */
package com.melrivex.quicksilver.page;

import com.melrivex.quicksilver.page.dao.SpecialPathDao;
import com.melrivex.quicksilver.page.service.SpecialPathService;

import java.util.UUID;

public class SpecialPathHome {

	public static final UUID UNIT_ID = UUID.fromString("178ae474-ffb1-41ed-a470-6521e8b03a7a");

	public static final String CACHE_REGION = "qs_specialpath";

	/**
	 * Match mode values for plain-text or regular-expression comparison of a path.
	 */
	public static final String MATCH_MODE_PLAIN_TEXT = "PlainText";
	public static final String MATCH_MODE_REGULAR_EXPRESSION = "RegularExpression";

	public static final String KEY_BYPASS_SESSION = "BypassSession";

	public static final String KEY_JSP_DIRECTLY_ACCESSIBLE = "JspDirectlyAccessible";
	public static final String KEY_VIRTUAL_DIRECTORY = "VirtualDirectory";

	private static SpecialPathDao dao;

	private static SpecialPathService service;

	public static SpecialPathDao getDao() {
		return dao;
	}

	public static void setDao(SpecialPathDao dao) {
		SpecialPathHome.dao = dao;
	}

	public static SpecialPathService getService() {
		return service;
	}

	public static void setService(SpecialPathService service) {
		SpecialPathHome.service = service;
	}
}
