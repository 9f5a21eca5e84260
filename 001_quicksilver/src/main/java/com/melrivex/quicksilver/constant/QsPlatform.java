/*
 * Platform names, a fallback order, and a mobile check.
 */
package com.melrivex.quicksilver.constant;

import javax.servlet.http.HttpServletRequest;

public class QsPlatform {
    public static final String COMPUTER = "Computer";
    public static final String PHONE = "Phone";

    public QsPlatform() {
    }

    /**
     * "Phone" falls back to "Computer", in that order. Any other value, null included, comes back
     * alone in a one-element array.
     */
    public static String[] getCandidatePlatforms(String platform) {
        return "Phone".equals(platform) ? new String[]{"Phone", "Computer"} : new String[]{platform};
    }

    public static boolean isMobile(HttpServletRequest request) {
        // getSession() creates a session if none exists. A missing attribute counts as not mobile.
        String platform = (String)request.getSession().getAttribute("platform");
        return isMobile(platform);
    }

    public static boolean isMobile(String platform) {
        return "Phone".equals(platform);
    }
}
