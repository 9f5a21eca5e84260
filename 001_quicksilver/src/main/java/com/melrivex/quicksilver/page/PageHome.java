/*
 * Holds page constants: unit id, cache region, page types, template and icon paths, and
 * Yes/No/Default option values. It also keeps the page DAO and service in static fields. These
 * fields stay null until setDao and setService are called, so the setters must run before either
 * getter is relied on.
 */
package com.melrivex.quicksilver.page;

import com.melrivex.quicksilver.page.dao.PageDao;
import com.melrivex.quicksilver.page.service.PageService;

import java.util.UUID;

public class PageHome {

	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000006");

	public static final String CACHE_REGION = "qs_page";

	/**
	 * Two fixed UUIDs, one for each of the computer and mobile variants the names refer to.
	 */
	public static final UUID EDITID_COMPUTER = UUID.fromString("4e9b96a5-4c20-42a0-8929-d83efc27af4e");
	public static final UUID EDITID_MOBILE = UUID.fromString("5c6ae004-d69f-4c45-acb1-d1a049bd8aa9");

	public static final String ICON_DATA_PRIVILEGE = "quicksilver/image/16/Share.png";
	public static final String ICON_ATTACHMENT = "quicksilver/image/unit/Attachment.png";
	public static final String ICON_BUSINESS_LOG = "quicksilver/image/unit/BusinessLog.png";
	public static final String ICON_VERSION = "quicksilver/image/unit/Version.png";

	/**
	 * The URL constants below give a template JSP path for four of these names; Other has none.
	 */
	public static final String TYPE_ENTITY_FORM = "EntityForm";
	public static final String TYPE_ENTITY_LIST = "EntityList";
	public static final String TYPE_EDITABLE_LIST = "EditableList";
	public static final String TYPE_SORT = "Sort";
	public static final String TYPE_OTHER = "Other";

	public static final String URL_ENTITY_FORM = "quicksilver/page/template/EntityForm.jsp";
	public static final String URL_ENTITY_LIST = "quicksilver/page/template/EntityList.jsp";
	public static final String URL_EDITABLE_LIST = "quicksilver/page/template/EditableList.jsp";
	public static final String URL_SORT = "quicksilver/page/template/Sorter.jsp";
	public static final String URL_DATA_PRIVILEGE = "quicksilver/page/privilege/DataPrivilege.jsp";

	public static final String QUERY_ON_LOAD_DEFAULT = "Default";
	public static final String QUERY_ON_LOAD_YES = "Yes";
	public static final String QUERY_ON_LOAD_NO = "No";

	/**
	 * Same three strings as the QUERY_ON_LOAD constants, kept as a separate set under the TIAC
	 * name.
	 */
	public static final String TIAC_DEFAULT = "Default";
	public static final String TIAC_YES = "Yes";
	public static final String TIAC_NO = "No";

	private static PageDao dao;

	private static PageService service;

	public static PageDao getDao() {
		return dao;
	}

	/**
	 * Replaces the one shared instance for every later caller of getDao.
	 */
	public static void setDao(PageDao dao) {
		PageHome.dao = dao;
	}

	public static PageService getService() {
		return service;
	}

	public static void setService(PageService service) {
		PageHome.service = service;
	}
}
