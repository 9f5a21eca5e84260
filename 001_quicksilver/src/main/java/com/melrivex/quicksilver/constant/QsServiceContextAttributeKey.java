package com.melrivex.quicksilver.constant;

/**
 * service context attribute key
 *
 */
public class QsServiceContextAttributeKey {
    /**
     * When need to include temporary retrieved privilege in user's logoned
     * privileges, get it from ServiceContext with this key.
     */
    public static final String INCLUDE_TEMP_PRIVILEGE = "QsIncludeTempPrivilege";

    /**
     * When need to refresh temporary retrieved privilege, set this key to true in
     * ServiceContext. For web application, this can only by set to true in action
     * programmatically.
     */
    public static final String REFRESH_TEMP_PRIVILEGE = "QsRefreshTempPrivilege";
}
