/*
 * Static registry for report parameters, holding a fixed unit id, a cache region name, and one
 * shared DAO and service for all callers.
 */
package com.melrivex.quicksilver.report;

import com.melrivex.quicksilver.report.dao.ReportParameterDao;
import com.melrivex.quicksilver.report.service.ReportParameterService;

import java.util.UUID;

/**
 * Home of ReportParameter Management
 *
 */
public class ReportParameterHome {
	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000028");
	public static final String CACHE_REGION = "qs_reportparameter";
	
	private static ReportParameterDao dao;
	private static ReportParameterService service;
	
	public static ReportParameterDao getDao() {
		return dao;
	}

	public static void setDao(ReportParameterDao dao) {
		ReportParameterHome.dao = dao;
	}
	
	public static ReportParameterService getService() {
		return service;
	}
	
	/**
	 * Both report and parameter actions read this service, so it must be set before either handles
	 * a request.
	 */
	public static void setService(ReportParameterService service) {
		ReportParameterHome.service = service;
	}
	
}
