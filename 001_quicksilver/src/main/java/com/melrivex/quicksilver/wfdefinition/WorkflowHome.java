package com.melrivex.quicksilver.wfdefinition;

import com.melrivex.quicksilver.wfdefinition.dao.WorkflowDao;
import com.melrivex.quicksilver.wfdefinition.service.WorkflowService;

import java.util.UUID;

/**
 * Facade for workflow module
 */
public class WorkflowHome {

	/** Unit ID */
	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000003001");
	/** Region name for cache */
	public static final String CACHE_REGION = "wf_workflow";

	// Relevant data type BEGIN
	/** Relevant data type of String */
	public static final String RELEVANT_DATA_TYPE_STRING = "String";
	/** Relevant data type of Integer */
	public static final String RELEVANT_DATA_TYPE_INTEGER = "Integer";
	/** Relevant data type of Double */
	public static final String RELEVANT_DATA_TYPE_DOUBLE = "Double";
	/** Relevant data type of Date */
	public static final String RELEVANT_DATA_TYPE_DATE = "Date";
	/** Relevant data type of Object */
	public static final String RELEVANT_DATA_TYPE_OBJECT = "Object";
	// Relevant data type END

	// Status BEGIN
	/** Status of new */
	public static final String STATUS_NEW = "New";
	/** Status of enabled */
	public static final String STATUS_ENABLED = "Enabled";
	/** Status of disabled */
	public static final String STATUS_DISABLED = "Disabled";
	// Status END

	private static WorkflowDao dao;
	/**
	 * Stays null until setService is called, and the DAO above likewise until setDao. The
	 * relevant-data types and statuses are plain strings, so the compiler does not reject values
	 * outside these lists.
	 */
	private static WorkflowService service;

	/**
	 * Returns DAO implementation of workflow
	 * @return DAO implementation of workflow
	 */
	public static WorkflowDao getDao() {
		// Returns the DAO stored last, or null before setDao runs.
		return dao;
	}

	/**
	 * Sets DAO implementation of workflow
	 * @param dao DAO implementation of workflow
	 */
	public static void setDao(WorkflowDao dao) {
		// Overwrites the single shared DAO. References taken earlier keep the old instance.
		WorkflowHome.dao = dao;
	}

	/**
	 * Returns service implementation of workflow
	 * @return service implementation of workflow
	 */
	public static WorkflowService getService() {
		// Returns the service stored last, or null before setService runs.
		return service;
	}

	/**
	 * Sets service implementation of workflow
	 * @param service service implementation of workflow
	 */
	public static void setService(WorkflowService service) {
		// Overwrites the single shared service for all later getService calls.
		WorkflowHome.service = service;
	}

}
