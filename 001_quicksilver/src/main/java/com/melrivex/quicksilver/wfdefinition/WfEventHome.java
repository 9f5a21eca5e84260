package com.melrivex.quicksilver.wfdefinition;

import com.melrivex.quicksilver.wfdefinition.dao.WfEventDao;
import com.melrivex.quicksilver.wfdefinition.service.WfEventService;

import java.util.UUID;

/**
 * Facade for event module
 */
public class WfEventHome {

	/** Unit ID */
	public static final UUID UNIT_ID = UUID.fromString("581eafe5-5fd5-499a-ac4d-d9878f0e4a7e");
	/** Region name for cache */
	public static final String CACHE_REGION = "wf_event";

	// Handling type BEGIN
	/** Handling type of Java class */
	public static final String HANDLE_TYPE_JAVA_CLASS = "JavaClass";
	/** Handling type of SQL statement */
	public static final String HANDLE_TYPE_SQL = "Sql";
	/** Handling type of updating entity */
	public static final String HANDLE_TYPE_UPDATE_ENTITY = "UpdateEntity";
	/** Handling type of updating relevant data */
	public static final String HANDLE_TYPE_UPDATE_RELEVANTDATA = "UpdateRelevantData";
	/** Handling type of firing entity event */
	public static final String HANDLE_TYPE_FIRE_ENTITY_EVENT = "FireEntityEvent";
	/** Handling type of sending notice */
	public static final String HANDLE_TYPE_SEND_NOTICE = "SendNotice";
	// Handling type END

	// Occasion BEGIN
	/** Occasion of on created after process instance */
	public static final String OCCASION_PROCESS_CREATE_AFTER = "OnProcessCreateAfter";
	/** Occasion of on started after process instance */
	public static final String OCCASION_PROCESS_START_AFTER = "OnProcessStartAfter";
	/** Occasion of on finished after process instance */
	public static final String OCCASION_PROCESS_FINISH_AFTER = "OnProcessFinishAfter";
	/** Occasion of on terminated after process instance */
	public static final String OCCASION_PROCESS_TERMINATE_AFTER = "OnProcessTerminateAfter";
	/** Occasion of on suspended after process instance */
	public static final String OCCASION_PROCESS_SUSPEND_AFTER = "OnProcessSuspendAfter";
	/** Occasion of on resumed after process instance */
	public static final String OCCASION_PROCESS_RESUME_AFTER = "OnProcessResumeAfter";
	/** Occasion of on created after activity instance */
	public static final String OCCASION_ACTIVITY_CREATE_AFTER = "OnActivityCreateAfter";
	/** Occasion of on finished after activity instance */
	public static final String OCCASION_ACTIVITY_FINISH_AFTER = "OnActivityFinishAfter";
	/** Occasion of on terminated after activity instance */
	public static final String OCCASION_ACTIVITY_TERMINATE_AFTER = "OnActivityTerminateAfter";
	/** Occasion of on suspended after activity instance */
	public static final String OCCASION_ACTIVITY_SUSPEND_AFTER = "OnActivitySuspendAfter";
	/** Occasion of on resumed after activity instance */
	public static final String OCCASION_ACTIVITY_RESUME_AFTER = "OnActivityResumeAfter";
	/** Occasion of on created after work item */
	public static final String OCCASION_WORKITEM_CREATE_AFTER = "OnWorkItemCreateAfter";
	/** Occasion of on drawn after work item */
	public static final String OCCASION_WORKITEM_DRAW_AFTER = "OnWorkItemDrawAfter";
	/** Occasion of on assigned after work item */
	public static final String OCCASION_WORKITEM_ASSIGN_AFTER = "OnWorkItemAssignAfter";
	/** Occasion of on finished after work item */
	public static final String OCCASION_WORKITEM_FINISH_AFTER = "OnWorkItemFinishAfter";
	/** Occasion of on terminated after work item */
	public static final String OCCASION_WORKITEM_TERMINATE_AFTER = "OnWorkItemTerminateAfter";
	/** Occasion of on suspended after work item */
	public static final String OCCASION_WORKITEM_SUSPEND_AFTER = "OnWorkItemSuspendAfter";
	/** Occasion of on resumed after work item */
	public static final String OCCASION_WORKITEM_RESUME_AFTER = "OnWorkItemResumeAfter";
	/** Occasion of on created after participant */
	public static final String OCCASION_PARTICIPANT_CREATE_AFTER = "OnParticipantCreateAfter";
	/** Occasion of on cloned after participant */
	public static final String OCCASION_PARTICIPANT_CLONE_AFTER = "OnParticipantCloneAfter";
	/** Occasion of on transferred after participant */
	public static final String OCCASION_PARTICIPANT_TRANSFER_AFTER = "OnParticipantTransferAfter";
	// Occasion END

	private static WfEventDao dao;
	/**
	 * The DAO and service are static holders that stay null until their setters run. The
	 * handling-type and occasion constants above are plain strings, not an enum, so a value
	 * outside this list is not rejected by the compiler. Each setter replaces the one shared
	 * instance for every caller.
	 */
	private static WfEventService service;

	/**
	 * Returns DAO implementation of event
	 * @return DAO implementation of event
	 */
	public static WfEventDao getDao() {
		// Returns the DAO stored last, or null before setDao is called. Callers are not protected
		// against that null.
		return dao;
	}

	/**
	 * Sets DAO implementation of event
	 * @param dao DAO implementation of event
	 */
	public static void setDao(WfEventDao dao) {
		// Overwrites the shared DAO. Later getDao calls get the new instance, while references
		// taken earlier keep the old one.
		WfEventHome.dao = dao;
	}

	/**
	 * Returns service implementation of event
	 * @return service implementation of event
	 */
	public static WfEventService getService() {
		// Returns the service stored last, or null before setService is called.
		return service;
	}

	/**
	 * Sets service implementation of event
	 * @param service service implementation of event
	 */
	public static void setService(WfEventService service) {
		// Overwrites the shared service for all later getService calls.
		WfEventHome.service = service;
	}

}
