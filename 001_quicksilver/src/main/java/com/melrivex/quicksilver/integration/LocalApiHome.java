/*
 * Holds the LocalApiDao and LocalApiService that all callers share in static fields, together with
 * string constants for formats, target types, handle types, a header property name and a default
 * XML root tag. Getters return null until the matching setter runs, and each setter call replaces
 * the instance for every caller.
 */
package com.melrivex.quicksilver.integration;

import com.melrivex.quicksilver.integration.dao.LocalApiDao;
import com.melrivex.quicksilver.integration.service.LocalApiService;

import java.util.UUID;

public class LocalApiHome {

	public static final UUID UNIT_ID = UUID.fromString("9cfe771b-3489-4e20-8054-573dad780a00");
	public static final String CACHE_REGION = "qs_openapi";
	public static final String FORMAT_JSON = "JSON";
	public static final String FORMAT_XML = "XML";
	public static final String TARGET_TYPE_API_METHOD = "ApiMethod";
	public static final String TARGET_TYPE_ACTION_METHOD = "ActionMethod";
	public static final String HANDLE_TYPE_PARTIAL = "Partial";
	public static final String HANDLE_TYPE_FULL = "Full";
	public static final String HEADER_PROPERTY_NAME = "_header_";
	public static final String DEFAULT_XML_ROOT_TAG_NAME = "xml";
	
	/**
	 * Static, so one instance serves the whole class loader; nothing here synchronizes the setters
	 * against readers.
	 */
	private static LocalApiDao dao;
	private static LocalApiService service;

	public static LocalApiDao getDao() {
		return dao;
	}

	public static void setDao(LocalApiDao dao) {
		LocalApiHome.dao = dao;
	}

	public static LocalApiService getService() {
		return service;
	}

	public static void setService(LocalApiService service) {
		LocalApiHome.service = service;
	}

}
