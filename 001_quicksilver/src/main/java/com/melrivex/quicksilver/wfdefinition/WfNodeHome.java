package com.melrivex.quicksilver.wfdefinition;

import com.melrivex.quicksilver.wfdefinition.dao.WfNodeDao;
import com.melrivex.quicksilver.wfdefinition.service.WfNodeService;

import java.util.UUID;

/**
 * Facade for node module
 */
public class WfNodeHome {

	/** Unit ID */
	public static final UUID UNIT_ID = UUID.fromString("fd32e77e-07ce-442a-9687-671c017d03ef");
	/** Region name for cache */
	public static final String CACHE_REGION = "wf_node";

	// Node type BEGIN
	/** Node type of start */
	public static final String TYPE_START = "Start";
	/** Node type of end */
	public static final String TYPE_END = "End";
	/** Node type of manual */
	public static final String TYPE_MANUAL = "Manual";
	/** Node type of auto */
	public static final String TYPE_AUTO = "Auto";
	// Node type END

	// URL type BEGIN
	/** URL type of entity information */
	public static final String URL_TYPE_ENTITY_INFO = "EntityInfo";
	/** URL type of custom URL */
	public static final String URL_TYPE_CUSTOM = "Custom";
	// URL type END

	// Join mode BEGIN
	/** Join mode of single */
	public static final String JOIN_MODE_SINGLE = "Single";
	/** Join mode of all */
	public static final String JOIN_MODE_ALL = "All";
	/** Join mode of condition */
	public static final String JOIN_MODE_CONDITION = "Condition";
	// Join mode END

	// Auto-complete mode BEGIN
	/** Auto-complete mode of none */
	public static final String AUTO_COMPLETE_MODE_NONE = "None";
	/** Auto-complete mode of finish activity instance */
	public static final String AUTO_COMPLETE_MODE_FINISH_ACTIVITY = "FinishActivity";
	// Auto-complete mode END

	// Depute mode BEGIN
	/** Depute mode of default hours */
	public static final String DEPUTE_MODE_DEFAULT_HOURS = "DefaultHours";
	/** Depute mode of custom hours */
	public static final String DEPUTE_MODE_CUSTOM_HOURS = "CustomHours";
	// Depute mode END

	/** Expected result Default value of node */
	public static final String EXPECTED_RESULT_DEFAULT = "Agree";

	// Participant source BEGIN
	/** Participant source of list */
	public static final String PARTICIPANT_SOURCE_LIST = "List";
	/** Participant source of initiator */
	public static final String PARTICIPANT_SOURCE_INITIATOR = "Initiator";
	/** Participant source of executor */
	public static final String PARTICIPANT_SOURCE_EXECUTOR = "Executor";
	/** Participant source of field */
	public static final String PARTICIPANT_SOURCE_FIELD = "Field";
	/** Participant source of relevant data */
	public static final String PARTICIPANT_SOURCE_RELEVANTDATA = "RelevantData";
	/** Participant source of Java class */
	public static final String PARTICIPANT_SOURCE_JAVACLASS = "JavaClass";
	/** Participant source of SQL statement */
	public static final String PARTICIPANT_SOURCE_SQL = "Sql";
	// Participant source END

	// Participant item type BEGIN
	/** Participant item type of user */
	public static final String PARTICIPANT_ITEM_TYPE_USER = "User";
	/** Participant item type of role */
	public static final String PARTICIPANT_ITEM_TYPE_ROLE = "Role";
	/** Participant item type of department */
	public static final String PARTICIPANT_ITEM_TYPE_DEPARTMENT = "Department";
	// Participant item type END

	/** ID of start node edit form */
	public static final UUID EDIT_ID_START = UUID.fromString("eecd098c-7d19-440e-a1ba-1215c293f75b");
	/** ID of end node edit form */
	public static final UUID EDIT_ID_END = UUID.fromString("3ce4b011-f2a3-4558-84f1-2972883b8d14");
	/** ID of manual node edit form */
	public static final UUID EDIT_ID_MANUAL = UUID.fromString("ae542383-9d52-43d7-8940-962af2465fbb");
	/** ID of auto node edit form */
	public static final UUID EDIT_ID_AUTO = UUID.fromString("6df4a7d7-e1a4-4306-ae26-dc6be86dee45");

	/** ID of page config form */
	public static final UUID FORM_ID_PAGE_CONFIG = UUID.fromString("f2a2f17c-4860-4ce2-8edb-3c0822bc2d04");

	/**
	 * Stays null until setDao is called. The node types, modes, participant sources and item types
	 * above are all plain strings rather than enums, so the compiler does not restrict which
	 * values are passed. EXPECTED_RESULT_DEFAULT is "Agree" and does not follow the naming of the
	 * other groups.
	 */
	private static WfNodeDao dao;
	/**
	 * Stays null until setService is called. Each setter replaces the one shared instance used by
	 * every caller.
	 */
	private static WfNodeService service;

	/**
	 * Returns DAO implementation of node
	 * @return DAO implementation of node
	 */
	public static WfNodeDao getDao() {
		// Returns the DAO stored last, or null before setDao runs. There is no lazy creation here.
		return dao;
	}

	/**
	 * Sets DAO implementation of node
	 * @param dao DAO implementation of node
	 */
	public static void setDao(WfNodeDao dao) {
		// Overwrites the shared DAO. References obtained earlier through getDao keep pointing at
		// the old instance.
		WfNodeHome.dao = dao;
	}

	/**
	 * Returns service implementation of node
	 * @return service implementation of node
	 */
	public static WfNodeService getService() {
		// Returns the service stored last, or null before setService runs.
		return service;
	}

	/**
	 * Sets service implementation of node
	 * @param service service implementation of node
	 */
	public static void setService(WfNodeService service) {
		// Overwrites the shared service for all later getService calls.
		WfNodeHome.service = service;
	}

}
