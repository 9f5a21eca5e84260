/*
 * Static registry for bills: a fixed unit id, a cache region name, and one shared DAO and service.
 * The getters return null until the matching setter has run, so this wiring must happen before any
 * use.
 */
package com.melrivex.quicksilver.report;

import com.melrivex.quicksilver.report.dao.BillDao;
import com.melrivex.quicksilver.report.service.BillService;

import java.util.UUID;

/**
 * Home of Bill Management
 *
 */
public class BillHome {
	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000025");
	public static final String CACHE_REGION = "qs_bill";
	
	private static BillDao dao;
	private static BillService service;
	
	public static BillDao getDao() {
		return dao;
	}
	
	public static void setDao(BillDao dao) {
		BillHome.dao = dao;
	}
	
	public static BillService getService() {
		return service;
	}

	public static void setService(BillService service) {
		BillHome.service = service;
	}

}
