/*
 * Static entry point for localized text: setters put a DAO and a service into static fields, and
 * getText and getError add a "T." or "E." prefix to the code before resolving it through the DAO.
 * The lookup uses the calling thread's DaoContext and falls back to the default context when the
 * thread has none. Until setDao has been called, every lookup returns the prefixed code itself.
 */
package com.melrivex.quicksilver.i18n;

import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.i18n.dao.TextResourceDao;
import com.melrivex.quicksilver.i18n.service.TextResourceService;

import java.util.Map;
import java.util.UUID;

/**
 * entry point of text resource operations
 * 
 */

/**
 * 文本资源操作入口
 * 
 */
public class TextResourceHome {

	/**
	 * reserved unit id, used in unit table
	 */
	/**
	 * 保留单元ID，用于unit表
	 */
	public static final UUID UNIT_ID = UUID
			.fromString("00000000-0000-0000-0001-000000000005");

	/**
	 * reserved cache region
	 */
	/**
	 * 保留缓存区域
	 */
	public static final String CACHE_REGION = "qs_textresource";

	private static TextResourceDao dao;
	private static TextResourceService service;

	public static TextResourceDao getDao() {
		return dao;
	}

	public static void setDao(TextResourceDao dao) {
		TextResourceHome.dao = dao;
	}

	public static TextResourceService getService() {
		return service;
	}

	public static void setService(TextResourceService service) {
		TextResourceHome.service = service;
	}

	public static String getText(String code) {
		return getValue("T." + code);
	}

	public static String getError(String code) {
		try {
			return getValue("E." + code);
		} catch (Throwable e) {
			// Any failure during the lookup is swallowed, and the prefixed key is returned
			// instead, so code "x" gives "E.x" and error messages never throw.
			return "E." + code;
		}
	}

	public static String formatByIndex(String code, Object... args) {
		return StringUtil.formatByIndex(getText(code), args);
	}

	public static String formatByKey(String code, Map<String, String> pairs) {
		return StringUtil.formatByKey(getText(code), pairs);
	}

	private static String getValue(String code) {
		TextResourceDao dao = getDao();
		if (dao == null) {
			return code;
		}
		DaoContext dc = DaoContext.getThreadInstance();
		if (dc == null) {
			dc = DaoContext.getDefaultInstance();
		}
		return dao.getValue(dc, code);
	}
}
