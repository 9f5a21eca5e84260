/*
 * Holds one FieldGridColumnDao and one FieldGridColumnService in static fields, with a fixed unit
 * id, a cache region name and a type name. Getters return null until the matching setter has run.
 */
package com.melrivex.quicksilver.unit;

import com.melrivex.quicksilver.unit.dao.FieldGridColumnDao;
import com.melrivex.quicksilver.unit.service.FieldGridColumnService;

import java.util.UUID;

/**
 * Static class to hold fieldgridcolumn service etc. instances.
 * 
 */
public class FieldGridColumnHome {

	public static final UUID UNIT_ID = UUID.fromString("7477c6b4-6db8-4969-ace9-659234e58974");

	private static FieldGridColumnDao dao;

	private static FieldGridColumnService service;

	public final static String CACHE_REGION = "qs_fieldgridcolumn";
	/**
	 * Capitalised value, so String.equals would not match the lowercase spelling "control".
	 */
	public final static String TYPE_CONTROL = "Control";

	public static FieldGridColumnDao getDao() {
		return dao;
	}

	public static void setDao(FieldGridColumnDao dao) {
		FieldGridColumnHome.dao = dao;
	}

	public static FieldGridColumnService getService() {
		return service;
	}

	public static void setService(FieldGridColumnService service) {
		FieldGridColumnHome.service = service;
	}

}
