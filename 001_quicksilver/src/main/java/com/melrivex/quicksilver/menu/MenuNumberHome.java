/*
 * Static registry for the menu-number unit, with the same pattern as MenuHome: a unit id, a cache
 * region, a shared DAO and service, and two type codes. MenuNumberActionImpl reads the DAO and
 * service, so both setters must be called before it serves requests.
 */
package com.melrivex.quicksilver.menu;

import com.melrivex.quicksilver.menu.dao.MenuNumberDao;
import com.melrivex.quicksilver.menu.service.MenuNumberService;

import java.util.UUID;

public class MenuNumberHome {
  public static final UUID UNIT_ID = UUID.fromString("e622af1a-9c68-42a8-9059-21f0cf4550a7");

  public static final String CACHE_REGION = "qs_menunumber";

  private static MenuNumberDao dao;

  public static MenuNumberDao getDao() {
    return dao;
  }

  public static void setDao(MenuNumberDao dao) {
    MenuNumberHome.dao = dao;
  }

  private static MenuNumberService service;

  public static MenuNumberService getService() {
    return service;
  }

  public static void setService(MenuNumberService service) {
    MenuNumberHome.service = service;
  }

  public static final String TYPE_FIELD = "Field";

  public static final String TYPE_CUSTOM = "Custom";
}
