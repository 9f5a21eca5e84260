/*
 * Static registry for report scripts, holding a fixed unit id, a cache region name, and one shared
 * DAO and service.
 */
package com.melrivex.quicksilver.report;

import com.melrivex.quicksilver.report.dao.ReportScriptDao;
import com.melrivex.quicksilver.report.service.ReportScriptService;

import java.util.UUID;

/**
 * Home of ReportScript Management
 *
 */
public class ReportScriptHome {
	public static final UUID UNIT_ID = UUID.fromString("b24a4d7c-3f0e-4de7-a3c5-caa407755bbc");
	public static final String CACHE_REGION = "qs_reportscript";
	
	private static ReportScriptDao dao;
	private static ReportScriptService service;
	
	public static ReportScriptDao getDao() {
		return dao;
	}

	public static void setDao(ReportScriptDao dao) {
		ReportScriptHome.dao = dao;
	}
	
	public static ReportScriptService getService() {
		return service;
	}
	
	/**
	 * ReportActionImpl.prepareShow gets a report's scripts through this service, so it must be set
	 * first.
	 */
	public static void setService(ReportScriptService service) {
		ReportScriptHome.service = service;
	}
	
}
