/*
 * Three CORS mode strings, plus a check that a given string is one of them.
 */
package com.melrivex.quicksilver.constant;

public class QsParameterValue {
    public static final String CORS_MODE_ALLOW_ALL = "AllowAll";
    public static final String CORS_MODE_ALLOW_WHITE_LIST = "AllowWhiteList";
    public static final String CORS_MODE_DENY_ALL = "DenyAll";

    public QsParameterValue() {
    }

    /**
     * The match is exact and case-sensitive, and null returns false.
     */
    public static boolean isValidCorsMode(String mode) {
        return "AllowAll".equals(mode) || "AllowWhiteList".equals(mode) || "DenyAll".equals(mode);
    }
}
