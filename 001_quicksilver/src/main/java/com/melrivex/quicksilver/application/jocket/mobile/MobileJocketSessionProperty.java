/*
 * Keeps the token UUID as a Jocket session attribute. MobileJocketEndpoint sets it after a valid
 * token, and MobileJocket and QsJocket treat a session that has it as mobile.
 */
package com.melrivex.quicksilver.application.jocket.mobile;

import com.melrivex.jocket.connection.JocketSession;

import java.util.UUID;

public class MobileJocketSessionProperty {

  private static final String KEY_TOKEN_ID = "QsTokenId";

  public static UUID getTokenId(JocketSession session) {
    return (UUID) session.getAttribute(KEY_TOKEN_ID);
  }

  public static void setTokenId(JocketSession session, UUID tokenId) {
    session.setAttribute(KEY_TOKEN_ID, tokenId);
  }

  public static boolean isMobile(JocketSession session) {
    return session.hasAttribute(KEY_TOKEN_ID);
  }

}
