/*
 * Static registry for the menu unit: it holds the unit id, the cache region name and the string
 * codes for submenu sources, tab title sources, open mode and menu types, plus one shared DAO and
 * one shared service. MenuActionImpl reaches these through the static getters. Both fields start
 * out null, so the setters must run before any request reaches those getters. Each setter replaces
 * the previous value for every caller, with no locking.
 */
package com.melrivex.quicksilver.menu;

import com.melrivex.quicksilver.menu.dao.MenuDao;
import com.melrivex.quicksilver.menu.service.MenuService;

import java.util.UUID;

public class MenuHome {
  public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000008");
  public static final String CACHE_REGION = "qs_menu";

  public static final String SUBMENU_SOURCE_TYPE_MENU_TABLE = "MenuTable";
  public static final String SUBMENU_SOURCE_TYPE_JAVA_CLASS = "JavaClass";
  public static final String SUBMENU_SOURCE_TYPE_SQL = "Sql";

  public static final String TAB_TITLE_SOURCE_PAGE_TITLE = "PageTitle";
  public static final String TAB_TITLE_SOURCE_MENU_NAME = "MenuName";
  public static final String TAB_TITLE_SOURCE_CUSTOM = "Custom";

  public static final String OPENMODE_TAB = "Tab";

  public static final String TYPE_INTERNALPAGE = "InternalPage";
  public static final String TYPE_EXTERNALPAGE = "ExternalPage";
  public static final String TYPE_FUNCTION = "Function";

  public static final UUID WORKBENCH = UUID.fromString("00000000-0000-0000-0008-010000000010");

  private static MenuDao dao;

  public static MenuDao getDao() {
    return dao;
  }

  public static void setDao(MenuDao dao) {
    MenuHome.dao = dao;
  }

  private static MenuService service;

  public static MenuService getService() {
    return service;
  }

  public static void setService(MenuService service) {
    MenuHome.service = service;
  }
}
