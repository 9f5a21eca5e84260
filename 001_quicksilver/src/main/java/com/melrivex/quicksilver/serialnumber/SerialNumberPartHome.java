package com.melrivex.quicksilver.serialnumber;

import com.melrivex.quicksilver.serialnumber.dao.SerialNumberPartDao;
import com.melrivex.quicksilver.serialnumber.service.SerialNumberPartService;

import java.util.UUID;

/**
 * Theater that does registration of all relative objects of serial number part
 * entity.
 * 
 */
public class SerialNumberPartHome {
	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000030");
	public static final String CACHE_REGION = "qs_serialnumberpart";

	/**
	 * Part types. TYPE_FIELD is declared as Object, so its String value can only be used where an
	 * Object is accepted.
	 */
	public static final String TYPE_FIXEDTEXT = "FixedText";
	public static final String TYPE_DATE = "Date";
	public static final Object TYPE_FIELD = "Field";
	public static final String TYPE_SERIAL = "Serial";

	/**
	 * Reset types. "Date" is used both here and in TYPE_DATE, so the string alone does not show
	 * which group it belongs to.
	 */
	public static final String RESETTYPE_YEAR = "Year";
	public static final String RESETTYPE_MONTH = "Month";
	public static final String RESETTYPE_DATE = "Date";
	public static final String RESETTYPE_NONE = "None";

	/**
	 * Both stay null until the setters are called. The getters do not check for this.
	 */
	private static SerialNumberPartDao dao;
	private static SerialNumberPartService service;

	/**
	 * Get serial number part data access object.
	 * 
	 * @return Serial number part data access object.
	 */
	public static SerialNumberPartDao getDao() {
		return dao;
	}

	/**
	 * Set serial number part data access object.
	 * 
	 * @param dao 
	 *            Serial number part data access object to be set.
	 */
	public static void setDao(SerialNumberPartDao dao) {
		SerialNumberPartHome.dao = dao;
	}

	/**
	 * Get serial number part service object.
	 * 
	 * @return Serial number part service object.
	 */
	public static SerialNumberPartService getService() {
		return service;
	}

	/**
	 * Set serial number part service object.
	 * 
	 * @param service 
	 *            Serial number part service object to be set.
	 */
	public static void setService(SerialNumberPartService service) {
		SerialNumberPartHome.service = service;
	}
}
