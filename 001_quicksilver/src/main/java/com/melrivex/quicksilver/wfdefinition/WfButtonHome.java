package com.melrivex.quicksilver.wfdefinition;

import com.melrivex.quicksilver.wfdefinition.dao.WfButtonDao;
import com.melrivex.quicksilver.wfdefinition.service.WfButtonService;

import java.util.UUID;

/**
 * Facade for button module
 */
public class WfButtonHome {

	/** Unit ID */
	public static final UUID UNIT_ID = UUID.fromString("5077e462-0080-48e3-aa65-7b38a3342d71");
	/** Region name for cache */
	public static final String CACHE_REGION = "wf_button";

	/** Button type of ordinary button */
	public static final String TYPE_BUTTON = "Button";
	/** Button type of combo button */
	public static final String TYPE_COMBO_BUTTON = "ComboButton";

	/** Handling type of default handling */
	public static final String HANDLE_TYPE_DEFAULT = "Default";
	/** Handling type of form */
	public static final String HANDLE_TYPE_FORM = "Form";
	/** Handling type of form only */
	public static final String HANDLE_TYPE_FORMONLY = "FormOnly";
	/** Handling type of JavaScript code */
	public static final String HANDLE_TYPE_JAVASCRIPT = "JavaScript";

	/** ID of button edit form */
	public static final UUID EDIT_ID_BUTTON = UUID.fromString("4886f7a5-17b9-4e1c-bc0b-064eac98e99c");
	/** ID of combo button edit form */
	public static final UUID EDIT_ID_COMBO_BUTTON = UUID.fromString("c406fa23-a160-485e-8432-e83f705c696f");

	/**
	 * Stays null until setDao is called, and getDao returns null until then. Wiring must happen
	 * before any caller uses the DAO.
	 */
	private static WfButtonDao dao;
	/**
	 * Stays null until setService is called. A later setService call replaces the instance for
	 * every caller.
	 */
	private static WfButtonService service;

	/**
	 * Returns DAO implementation of button
	 * @return DAO implementation of button
	 */
	public static WfButtonDao getDao() {
		// Returns the instance stored last, with no check for null.
		return dao;
	}

	/**
	 * Sets DAO implementation of button
	 * @param dao DAO implementation of button
	 */
	public static void setDao(WfButtonDao dao) {
		// Overwrites the single shared instance. Callers that already hold the old DAO keep using
		// it.
		WfButtonHome.dao = dao;
	}

	/**
	 * Returns service implementation of button
	 * @return service implementation of button
	 */
	public static WfButtonService getService() {
		// Returns the instance stored last, or null if setService was never called.
		return service;
	}

	/**
	 * Sets service implementation of button
	 * @param service service implementation of button
	 */
	public static void setService(WfButtonService service) {
		// Overwrites the single shared service instance for all later getService calls.
		WfButtonHome.service = service;
	}
	
}
