/*
 * Sends messages only to inner sessions, which are those carrying an HTTP session id attribute,
 * and keeps the listener list that the inner endpoint notifies on open and close. Per-user sends
 * read the user's sessions from the shared session store and skip any session that is not inner.
 * Broadcast resolves each session id to a session before filtering. Send errors are logged and
 * swallowed, so one failed session does not stop a loop.
 */
package com.melrivex.quicksilver.application.jocket.inner;

import com.melrivex.jocket.Jocket;
import com.melrivex.jocket.connection.JocketSession;
import com.melrivex.jocket.connection.JocketSessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InnerJocket {

  private static final Logger logger = LoggerFactory.getLogger(InnerJocket.class);
  private static final List<InnerJocketListener> listeners = new ArrayList<>();

  /**
   * Returns the live list, not a copy; InnerJocketEndpoint iterates it directly to notify
   * listeners.
   */
  public static List<InnerJocketListener> getListeners() {
    return listeners;
  }

  public static void addListener(InnerJocketListener listener) {
    listeners.add(listener);
  }

  /**
   * Walks backwards so that removing by index doesn't shift entries not yet visited. It removes
   * every entry identical to the listener, so a listener added twice is fully dropped.
   */
  public static void removeListener(InnerJocketListener listener) {
    for (int i = listeners.size() - 1; i >= 0; i--) {
      if (listeners.get(i) == listener) {
        listeners.remove(i);
      }
    }
  }

  public static void sendMessage(String jocketId, String code, JSONObject content) {
    try {
      Jocket.send(jocketId, code, content);
    } catch (Exception e) {
      logger.error("Cannot send message to WebSocket client.", e);
    }
  }

  public static void sendMessage(JocketSession session, String code, JSONObject data) {
    try {
      session.send(code, data);
    } catch (Exception e) {
      logger.error("Cannot send message to WebSocket client.", e);
    }
  }

  /**
   * Does nothing when the store has no list for the user.
   */
  public static void sendMessage(UUID userId, String code, JSONObject content) {
    List<JocketSession> sessions = JocketSessionManager.getStore()
        .getUserSessions(userId.toString());
    if (sessions == null) {
      return;
    }
    for (JocketSession session : sessions) {
      if (InnerJocketSessionProperty.isInner(session)) {
        sendMessage(session, code, content);
      }
    }
  }

  public static void sendMessage(List<UUID> userIds, String code, JSONObject content) {
    for (UUID userId : userIds) {
      sendMessage(userId, code, content);
    }
  }

  public static void broadcast(String code, JSONObject content) {
    for (String jocketId : JocketSessionManager.getStore().getAllSessionIds()) {
      // Each id is resolved to a session so the inner attribute can be checked.
      JocketSession session = Jocket.getSession(jocketId);
      if (InnerJocketSessionProperty.isInner(session)) {
        sendMessage(session, code, content);
      }
    }
  }

  /**
   * Returns true as soon as one inner session is found. Returns false when the user has no session
   * list or only non-inner sessions.
   */
  public static boolean isOpen(UUID userId) {
    List<JocketSession> list = JocketSessionManager.getStore()
        .getUserSessions(userId.toString());
    if (list != null) {
      for (JocketSession session : list) {
        if (InnerJocketSessionProperty.isInner(session)) {
          return true;
        }
      }
    }
    return false;
  }

}
