/*
 * Holds the export unit's id and one static ExportDao and ExportService, which are null until the
 * setters run and are then shared by all callers.
 */
package com.melrivex.quicksilver.layout;

import com.melrivex.quicksilver.layout.dao.ExportDao;
import com.melrivex.quicksilver.layout.service.ExportService;

import java.util.UUID;

public class ExportHome {

	/**
	 * Id of the Qs.Export unit (TsUnit), whose registration sets the DAO and service.
	 */
	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000002005");

	/**
	 * A non-ASCII literal, so the compiler's source encoding must match the file's.
	 */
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
