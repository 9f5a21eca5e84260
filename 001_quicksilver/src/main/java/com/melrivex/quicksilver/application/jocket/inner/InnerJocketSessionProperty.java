/*
 * Reads and writes the HTTP session id kept as a Jocket session attribute. The presence of that
 * attribute is what classifies a session as inner for InnerJocket's filtering.
 */
package com.melrivex.quicksilver.application.jocket.inner;

import com.melrivex.jocket.connection.JocketSession;

public class InnerJocketSessionProperty {

  /**
   * This key differs from the mobile token key, which keeps inner and mobile sessions
   * distinguishable.
   */
  private static final String KEY_HTTP_SESSION_ID = "QsHttpSessionId";

  public static String getHttpSessionId(JocketSession session) {
    return (String) session.getAttribute(KEY_HTTP_SESSION_ID);
  }

  public static void setHttpSessionId(JocketSession session, String httpSessionId) {
    session.setAttribute(KEY_HTTP_SESSION_ID, httpSessionId);
  }

  public static boolean isInner(JocketSession session) {
    return session.hasAttribute(KEY_HTTP_SESSION_ID);
  }

}
