/*
 * Static registry for reports: a fixed unit id, a cache region name, a dictionary id, and the type
 * and log status names. It also holds one shared DAO and service, which stay null until their
 * setters run.
 */
package com.melrivex.quicksilver.report;

import com.melrivex.quicksilver.report.dao.ReportDao;
import com.melrivex.quicksilver.report.service.ReportService;

import java.util.UUID;

/**
 * Home of Report Management
 *
 */
public class ReportHome {
	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000027");
	public static final String CACHE_REGION = "qs_report";
	
	public static final UUID DICTID_LOGSTATUS = UUID.fromString("f88a1349-ddcb-4ff2-8a91-8245b6072181");
	
	public static final String TYPE_HTML = "Html";
	public static final String TYPE_TOOL = "Tool";
	
	/**
	 * The three log status values: Executing for work in progress, and Success or Failed once it
	 * ends.
	 */
	public static final String LOGSTATUS_EXECUTING = "Executing";
	public static final String LOGSTATUS_SUCCESS = "Success";
	public static final String LOGSTATUS_FAILED = "Failed";
	
	private static ReportDao dao;
	private static ReportService service;
	
	public static ReportDao getDao() {
		return dao;
	}
	
	public static void setDao(ReportDao dao) {
		ReportHome.dao = dao;
	}
	
	public static ReportService getService() {
		return service;
	}

	/**
	 * ReportActionImpl reads the service through getService, so this must run before any report
	 * request.
	 */
	public static void setService(ReportService service) {
		ReportHome.service = service;
	}

}
