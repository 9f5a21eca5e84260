package com.melrivex.quicksilver.constant;

/**
 * session attribute key
 *
 */
public class QsSessionAttributeKey {
    /**
     * platform
     */
    public static final String PLATFORM = "platform";

    /**
     * captcha picture content
     */
    public static final String CAPTCHA = "captcha";

    /**
     * on-line temporary one-time arguments with key from email
     */
    public static final String ONLINE_ARGS_FROM_EMAIL = "onlineArgsFromEmail";

    /**
     * off-line temporary one-time arguments with key from email
     */
    public static final String OFFLINE_ARGS_FROM_EMAIL = "offlineArgsFromEmail";
}
