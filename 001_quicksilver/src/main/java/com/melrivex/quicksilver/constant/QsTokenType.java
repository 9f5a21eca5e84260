package com.melrivex.quicksilver.constant;

/**
 * token type
 *
 */
public class QsTokenType {
    /**
     * oauth token for user
     */
    public static final String USER = "User";
}
