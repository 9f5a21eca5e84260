/*
 * Names the full-text search unit, its cache region, the two search cores and the indexed document
 * field names. It keeps the full-text dao and service in static fields that setup code fills
 * through the setters, and each getter returns null until its setter runs.
 */
package com.melrivex.quicksilver.query;

import com.melrivex.quicksilver.query.dao.FullTextDao;
import com.melrivex.quicksilver.query.service.FullTextService;

import java.util.UUID;

public class FullTextHome {
	public static final UUID UNIT_ID = UUID.fromString("a2501354-6062-40b5-b623-a3a8548d515d");
	public static final String CACHE_REGION = "qs_fulltextsearch";

	/**
	 * Core name passed to SolrUtil.optimize after entity indexes are built or deleted.
	 */
	public static final String CORE_ENTITY = "entity";
	public static final String CORE_ATTACHMENT = "attachment";

	public static final String FIELD_ID = "id";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_CREATE_TIME = "createTime";
	public static final String FIELD_UPDATE_TIME = "updateTime";
	public static final String FIELD_KEYWORD_FIELD_VALUES = "keywordFieldValues";
	public static final String FIELD_ATTACHMENTS = "attachments";

	private static FullTextDao dao;
	private static FullTextService service;

	public static FullTextDao getDao() {
		return dao;
	}

	public static void setDao(FullTextDao dao) {
		FullTextHome.dao = dao;
	}

	public static FullTextService getService() {
		return service;
	}

	public static void setService(FullTextService service) {
		FullTextHome.service = service;
	}
}
