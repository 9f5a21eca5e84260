/*
 * Static registry for report solutions, holding a fixed unit id, a cache region name, and one
 * shared DAO and service for every caller.
 */
package com.melrivex.quicksilver.report;

import com.melrivex.quicksilver.report.dao.ReportSolutionDao;
import com.melrivex.quicksilver.report.service.ReportSolutionService;

import java.util.UUID;

/**
 * Home of ReportSolution Management
 *
 */
public class ReportSolutionHome {
	public static final UUID UNIT_ID = UUID.fromString("a0060e96-3c56-4cc3-a9fa-12d5e7cafc27");
	public static final String CACHE_REGION = "qs_reportsolution";
	
	/**
	 * Starts as null and stays that way until setDao is called.
	 */
	private static ReportSolutionDao dao;
	private static ReportSolutionService service;
	
	public static ReportSolutionDao getDao() {
		return dao;
	}

	public static void setDao(ReportSolutionDao dao) {
		ReportSolutionHome.dao = dao;
	}
	
	public static ReportSolutionService getService() {
		return service;
	}
	
	public static void setService(ReportSolutionService service) {
		ReportSolutionHome.service = service;
	}
	
}
