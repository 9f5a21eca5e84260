package com.melrivex.quicksilver.i18n;

import com.melrivex.quicksilver.i18n.dao.LanguageDao;
import com.melrivex.quicksilver.i18n.service.LanguageService;

import java.util.UUID;

/**
 * entry point of language operations
 * 
 */

/**
 * 语言操作入口
 * 
 */
public class LanguageHome {

	/**
	 * reserved unit id for Language
	 */
	/**
	 * Language对象的保留单元ID
	 */
	public static final UUID UNIT_ID = UUID
			.fromString("e59603b0-5475-407e-8f1d-b3e2c4fe0c27");

	/**
	 * reserved cache region for languages
	 */
	/**
	 * Language对象的保留缓存区域
	 */
	public static final String CACHE_REGION = "qs_language";

	/**
	 * internal code for en-us language
	 */
	/**
	 * en-us语言内部代码
	 */
	public static final String EN_US = "en-us";

	/**
	 * Both fields stay null until the setters run. LanguageActionImpl calls getService() without a
	 * null check, so wiring must happen before any action is invoked.
	 */
	private static LanguageDao dao;
	private static LanguageService service;

	public static LanguageDao getDao() {
		return dao;
	}

	public static void setDao(LanguageDao dao) {
		LanguageHome.dao = dao;
	}

	public static LanguageService getService() {
		return service;
	}

	public static void setService(LanguageService service) {
		LanguageHome.service = service;
	}
}
