/*
 * Static registry for the demo unit that holds its fixed unit id and cache region name, plus a DAO
 * and a service that are null until the matching setters are called.
 */
package com.melrivex.quicksilver.demo;

import com.melrivex.quicksilver.demo.dao.DemoDao;
import com.melrivex.quicksilver.demo.service.DemoService;

import java.util.UUID;

public class DemoHome {
	public static final UUID UNIT_ID = UUID.fromString("db52ac85-ccb2-4d5f-b3bc-e41144b071db");
	public static final String CACHE_REGION = "qs_demo";
	private static DemoDao dao;
	private static DemoService service;

	public static DemoDao getDao() {
		return dao;
	}

	public static void setDao(DemoDao dao) {
		DemoHome.dao = dao;
	}

	public static DemoService getService() {
		return service;
	}

	public static void setService(DemoService service) {
		DemoHome.service = service;
	}
}
