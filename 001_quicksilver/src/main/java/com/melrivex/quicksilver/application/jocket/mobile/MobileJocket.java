/*
 * Sends messages only to mobile sessions, which are those carrying the token id attribute set by
 * MobileJocketEndpoint. Per-user sends fetch the user's sessions from the session store and filter
 * them. Broadcast resolves each stored id to a session, checks it, then sends by id. Failures are
 * logged rather than thrown.
 */
package com.melrivex.quicksilver.application.jocket.mobile;

import com.melrivex.jocket.Jocket;
import com.melrivex.jocket.connection.JocketSession;
import com.melrivex.jocket.connection.JocketSessionManager;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobileJocket {

  private static final Logger logger = LoggerFactory.getLogger(MobileJocket.class);

  public static void sendMessage(String jocketId, String code, JSONObject content) {
    try {
      Jocket.send(jocketId, code, content);
    } catch (Exception e) {
      logger.error("Cannot send message to WebSocket client.", e);
    }
  }

  public static void sendMessage(JocketSession session, String code,
      JSONObject data) {
    try {
      session.send(code, data);
    } catch (Exception e) {
      logger.error("Cannot send message to WebSocket client.", e);
    }
  }

  /**
   * Skips the user when the store has no session list; the user's non-mobile sessions are left
   * out.
   */
  public static void sendMessage(UUID userId, String code, JSONObject content) {
    List<JocketSession> sessions = JocketSessionManager.getStore()
        .getUserSessions(userId.toString());
    if (sessions == null) {
      return;
    }
    for (JocketSession session : sessions) {
      if (MobileJocketSessionProperty.isMobile(session)) {
        sendMessage(session, code, content);
      }
    }
  }

  public static void sendMessage(List<UUID> userIds, String code, JSONObject content) {
    for (UUID userId : userIds) {
      sendMessage(userId, code, content);
    }
  }

  /**
   * Unlike InnerJocket.broadcast, this sends by id, so Jocket.send looks the session up a second
   * time.
   */
  public static void broadcast(String code, JSONObject content) {
    for (String jocketId : JocketSessionManager.getStore().getAllSessionIds()) {
      JocketSession session = Jocket.getSession(jocketId);
      if (MobileJocketSessionProperty.isMobile(session)) {
        sendMessage(jocketId, code, content);
      }
    }
  }

}
