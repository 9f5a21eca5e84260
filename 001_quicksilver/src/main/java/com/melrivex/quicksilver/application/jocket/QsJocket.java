/*
 * Sends server-to-client WebSocket messages through the Jocket library and keeps a registry of
 * handlers for messages that clients send up. The per-user and list overloads look up a user's
 * sessions in the session store and fan out to the per-session send, while broadcast walks every
 * session id. Send failures are logged, not thrown. The mobile endpoint reads the handler map in
 * onMessage to route incoming messages by code.
 */
package com.melrivex.quicksilver.application.jocket;

import com.melrivex.jocket.Jocket;
import com.melrivex.jocket.connection.JocketSession;
import com.melrivex.jocket.connection.JocketSessionManager;
import com.melrivex.jocket.endpoint.JocketMessageHandler;
import com.melrivex.quicksilver.application.jocket.mobile.MobileJocketSessionProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QsJocket {

  private static final Logger logger = LoggerFactory.getLogger(QsJocket.class);
  /**
   * Holds one handler per message code, and a later registration replaces the earlier one. All
   * access goes through the synchronized accessors because HashMap is not thread-safe.
   */
  private static final Map<String, JocketMessageHandler> upstreamMessageHandlers =
      new HashMap<>();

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
   * Sends to every session of the user, whether inner or mobile. The flag is set for a mobile
   * session even if that send failed and was only logged. It stays false when the store has no
   * list for the user.
   */
  public static JocketSendResult sendMessage(UUID userId, String code,
      JSONObject content) {
    JocketSendResult result = new JocketSendResult();
    List<JocketSession> sessions = JocketSessionManager.getStore()
        .getUserSessions(userId.toString());
    if (sessions == null) {
      return result;
    }
    for (JocketSession session : sessions) {
      sendMessage(session, code, content);
      if (MobileJocketSessionProperty.isMobile(session)) {
        result.setSentToApp(true);
      }
    }
    return result;
  }

  public static void sendMessage(List<UUID> userIds, String code, JSONObject content) {
    for (UUID userId : userIds) {
      sendMessage(userId, code, content);
    }
  }

  /**
   * Sends by session id, so each id goes through Jocket.send without any filtering by session
   * kind.
   */
  public static void broadcast(String code, JSONObject content) {
    for (String jocketId : JocketSessionManager.getStore().getAllSessionIds()) {
      sendMessage(jocketId, code, content);
    }
  }

  public static synchronized void setUpstreamMessageHandler(String messageCode,
      JocketMessageHandler handler) {
    upstreamMessageHandlers.put(messageCode, handler);
  }

  public static synchronized JocketMessageHandler getUpstreamMessageHandler(
      String messageCode) {
    return upstreamMessageHandlers.get(messageCode);
  }

}
