/*
 * Static registry for the data-link unit that holds its fixed unit id and cache region name, plus
 * a DAO and a service that stay null until their setters are called, so wiring must come before
 * any getter is used.
 */
package com.melrivex.quicksilver.datalink;

import com.melrivex.quicksilver.datalink.dao.DataLinkDao;
import com.melrivex.quicksilver.datalink.service.DataLinkService;

import java.util.UUID;

public class DataLinkHome{
	public static final UUID UNIT_ID = UUID.fromString("71a3a0a5-47bd-4320-80f8-399cdc98db6f");
	public static final String CACHE_REGION = "qs_datalink";
	private static DataLinkDao dao;
	private static DataLinkService service;
	public static DataLinkDao getDao() {
		return dao;
	}
	public static void setDao(DataLinkDao dao) {
		DataLinkHome.dao = dao;
	}
	public static DataLinkService getService() {
		return service;
	}
	public static void setService(DataLinkService service) {
		DataLinkHome.service = service;
	}
}
