/*
 * Keeps the view item unit's id, its cache region name and the string codes for item types, field
 * arrangement and title types, along with one static ViewItemDao and ViewItemService that are null
 * until their setters are called.
 */
package com.melrivex.quicksilver.layout;

import com.melrivex.quicksilver.layout.dao.ViewItemDao;
import com.melrivex.quicksilver.layout.service.ViewItemService;

import java.util.UUID;

public class ViewItemHome {

	public static final UUID UNIT_ID = UUID.fromString("20b2c483-c0e2-47db-afef-ac31628da984");
	public static final String CACHE_REGION = "qs_viewitem";

	/**
	 * These codes are plain strings rather than an enum, so nothing checks at compile time that a
	 * value is one of them. Changing a literal changes the value that other code and stored data
	 * must match.
	 */
	public static final String TYPE_FIELD_GROUP = "FieldGroup";
	public static final String TYPE_HTML_FIELD = "HtmlField";
	public static final String TYPE_ATTACHMENT = "Attachment";
	public static final String TYPE_LIST = "List";
	public static final String TYPE_LAST_DISCUSS = "LastDiscuss";
	public static final String TYPE_DISCUSS = "Discuss";
	public static final String TYPE_CUSTOM = "Custom";

	public static final String FIELD_ARRANGE_TYPE_TABLE = "Table";

	public static final String TITLE_TYPE_TEXT = "Text";
	public static final String TITLE_TYPE_FIELD = "Field";
	public static final String TITLE_TYPE_TEXT_AND_FIELD = "TextAndField";

	private static ViewItemDao dao;
	private static ViewItemService service;

	public static ViewItemDao getDao() {
		return dao;
	}

	public static void setDao(ViewItemDao dao) {
		ViewItemHome.dao = dao;
	}

	public static ViewItemService getService() {
		return service;
	}

	public static void setService(ViewItemService service) {
		ViewItemHome.service = service;
	}

}
