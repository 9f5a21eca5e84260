/*
 * Static registry for report catalogs, holding a fixed unit id, a cache region name, and one
 * process-wide DAO and service that every caller shares.
 */
package com.melrivex.quicksilver.report;

import com.melrivex.quicksilver.report.dao.ReportCatalogDao;
import com.melrivex.quicksilver.report.service.ReportCatalogService;

import java.util.UUID;

/**
 * Home of ReportCatalog Management
 *
 */
public class ReportCatalogHome {
	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000026");
	public static final String CACHE_REGION = "qs_reportcatalog";
	
	private static ReportCatalogDao dao;
	private static ReportCatalogService service;
	
	public static ReportCatalogDao getDao() {
		return dao;
	}
	
	public static void setDao(ReportCatalogDao dao) {
		ReportCatalogHome.dao = dao;
	}
	
	public static ReportCatalogService getService() {
		return service;
	}

	/**
	 * Until this runs, getService returns null, and ReportCatalogActionImpl's dropdown handler
	 * would fail when it calls through it.
	 */
	public static void setService(ReportCatalogService service) {
		ReportCatalogHome.service = service;
	}

}
