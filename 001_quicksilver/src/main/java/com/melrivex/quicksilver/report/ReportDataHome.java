/*
 * Static registry for report data, holding a fixed unit id, a cache region name, a type name
 * constant, and one shared DAO and service.
 */
package com.melrivex.quicksilver.report;

import com.melrivex.quicksilver.report.dao.ReportDataDao;
import com.melrivex.quicksilver.report.service.ReportDataService;

import java.util.UUID;

/**
 * Home of ReportData Management
 *
 */
public class ReportDataHome {
	public static final UUID UNIT_ID = UUID.fromString("12a6880c-0e15-4ea3-83c6-0f9d9f6e469c");
	public static final String CACHE_REGION = "qs_reportdata";
	
	/**
	 * Shared spelling of the SQL data type name.
	 */
	public static final String TYPE_SQL = "Sql";
	
	private static ReportDataDao dao;
	private static ReportDataService service;
	
	public static ReportDataDao getDao() {
		return dao;
	}

	public static void setDao(ReportDataDao dao) {
		ReportDataHome.dao = dao;
	}
	
	public static ReportDataService getService() {
		return service;
	}
	
	/**
	 * Must be called before getService is used, since the field starts out null.
	 */
	public static void setService(ReportDataService service) {
		ReportDataHome.service = service;
	}
	
}
