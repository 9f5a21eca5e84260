/*
 * Holds the shared constants and the static DAO and service slots for operation steps. The step
 * type constants are grouped by prefix: "Validation-" types and "Execution-" types, with the later
 * execution group covering process, activity, event and notice steps. OperationStepActionImpl
 * reads the DAO through getDao, so setDao must have run first, since the slots start as null.
 */
package com.melrivex.quicksilver.operation;

import com.melrivex.quicksilver.operation.dao.OperationStepDao;
import com.melrivex.quicksilver.operation.service.OperationStepService;

import java.util.UUID;

public class OperationStepHome {
    public final static UUID UNIT_ID = UUID.fromString("d3d02c05-d36f-4ab1-a231-8cdb3564a79e");
    public final static String CACHE_REGION = "qs_operationstep";

    /**
     * These two validation constants are declared as Object rather than String, so code that needs
     * a String must cast them, although comparing them with equals works the same as for the
     * String constants.
     */
    public final static Object TYPE_VALIDATION_PRIVILEGE_TYPE = "Validation-PrivilegeType";
    public final static Object TYPE_VALIDATION_PRIVILEGE = "Validation-Privilege";
    public final static String TYPE_VALIDATION_EXPRESSION = "Validation-Expression";
    public final static String TYPE_VALIDATION_SQL = "Validation-Sql";
    public final static String TYPE_VALIDATION_JAVA_CLASS = "Validation-JavaClass";

    /**
     * Each execution type value begins with "Execution-", so the whole execution group can be told
     * apart from the validation group by that prefix alone.
     */
    public final static String TYPE_EXECUTION_SAVE_FORM = "Execution-SaveForm";
    public final static String TYPE_EXECUTION_SAVE_JSON = "Execution-SaveJson";
    public final static String TYPE_EXECUTION_SQL = "Execution-Sql";
    public final static String TYPE_EXECUTION_SQL_FILE = "Execution-SqlFile";
    public final static String TYPE_EXECUTION_JAVA_CLASS = "Execution-JavaClass";

    /**
     * The process, activity, event and notice step types share the "Execution-" prefix with the
     * save, SQL and Java class types above.
     */
    public final static String TYPE_EXECUTION_CREATE_PROCESS = "Execution-CreateProcess";
    public final static String TYPE_EXECUTION_FINISH_ACTIVITY = "Execution-FinishActivity";
    public final static String TYPE_EXECUTION_TERMINATE_PROCESS = "Execution-TerminateProcess";
    public final static String TYPE_EXECUTION_FIRE_EVENT = "Execution-FireEvent";
    public final static String TYPE_EXECUTION_SEND_NOTICE = "Execution-SendNotice";

    /**
     * Both slots are plain static fields with no synchronization, so they are meant to be set once
     * during startup before concurrent use.
     */
    private static OperationStepDao dao;
    private static OperationStepService service;

    public static OperationStepDao getDao() {
        return OperationStepHome.dao;
    }

    public static void setDao(OperationStepDao dao) {
        OperationStepHome.dao = dao;
    }

    public static OperationStepService getService() {
        return OperationStepHome.service;
    }

    public static void setService(OperationStepService service) {
        OperationStepHome.service = service;
    }
}
