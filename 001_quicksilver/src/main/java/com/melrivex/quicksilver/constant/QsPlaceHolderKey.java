/*
 * Seven placeholder key strings: four camel-case context names such as "workItem", and three keys
 * starting with "SystemMessage".
 */
package com.melrivex.quicksilver.constant;

public class QsPlaceHolderKey {
    public static final String ENTITY = "entity";
    public static final String PROCESS = "process";
    public static final String ACTIVITY = "activity";
    public static final String WORKITEM = "workItem";
    public static final String SYSTEM_MESSAGE_UNIT_ID = "SystemMessageUnitId";
    public static final String SYSTEM_MESSAGE_ENTITY_ID = "SystemMessageEntityId";
    public static final String SYSTEM_MESSAGE_TIMEOUT_TIME = "SystemMessageTimeoutTime";

    public QsPlaceHolderKey() {
    }
}
