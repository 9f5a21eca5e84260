/*
 * Static registry for the mobile menu unit. It holds a unit id, a cache region and a shared DAO
 * and service. MobileMenuActionImpl calls getService, so setService must run before that is used.
 */
package com.melrivex.quicksilver.menu;

import com.melrivex.quicksilver.menu.dao.MobileMenuDao;
import com.melrivex.quicksilver.menu.service.MobileMenuService;

import java.util.UUID;

public class MobileMenuHome {
  public static final UUID UNIT_ID = UUID.fromString("35cc80b8-77f0-4b40-a365-1f446f43ac66");
  public static final String CACHE_REGION = "qs_mobilemenu";

  private static MobileMenuDao dao;

  public static MobileMenuDao getDao() {
    return dao;
  }

  public static void setDao(MobileMenuDao dao) {
    MobileMenuHome.dao = dao;
  }

  private static MobileMenuService service;

  public static MobileMenuService getService() {
    return service;
  }

  public static void setService(MobileMenuService service) {
    MobileMenuHome.service = service;
  }
}
