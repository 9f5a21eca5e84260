package com.melrivex.quicksilver.layout;

import com.melrivex.quicksilver.layout.dao.ExportDao;
import com.melrivex.quicksilver.layout.service.ExportService;

/**
 * Static registry of the export DAO and service. The getters return null until set.
 */
public class ExportHome {

	public static final String EXCEL_FONT_NAME = "宋体";

	private static ExportDao dao;
	private static ExportService service;

	public static ExportDao getDao() {
		return dao;
	}

	public static void setDao(ExportDao dao) {
		ExportHome.dao = dao;
	}

	public static ExportService getService() {
		return service;
	}

	public static void setService(ExportService service) {
		ExportHome.service = service;
	}

}
