package com.melrivex.quicksilver.serialnumber;

import com.melrivex.quicksilver.serialnumber.dao.SerialNumberDao;
import com.melrivex.quicksilver.serialnumber.service.SerialNumberService;

import java.util.UUID;

/**
 * Theater that does registration of all relative objects of serial number entity.
 * 
 */
public class SerialNumberHome {
	/**
	 * Fixed id of the serial number unit, used when registering its action and service.
	 */
	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000029");
	public static final String CACHE_REGION = "qs_serialnumber";

	/**
	 * Both stay null until the setters are called. The getters do not check for this.
	 */
	private static SerialNumberDao dao;
	private static SerialNumberService service;

	/**
	 * Get serial number data access object.
	 * 
	 * @return Serial number data access object.
	 */
	public static SerialNumberDao getDao() {
		return dao;
	}

	/**
	 * Set serial number data access object.
	 * 
	 * @param dao 
	 *            Serial number data access object to be set.
	 */
	public static void setDao(SerialNumberDao dao) {
		SerialNumberHome.dao = dao;
	}

	/**
	 * Get serial number service object.
	 * 
	 * @return Serial number service object.
	 */
	public static SerialNumberService getService() {
		return service;
	}

	/**
	 * Set serial number service object.
	 * 
	 * @param service 
	 *            Serial number service object to be set.
	 */
	public static void setService(SerialNumberService service) {
		SerialNumberHome.service = service;
	}
}
