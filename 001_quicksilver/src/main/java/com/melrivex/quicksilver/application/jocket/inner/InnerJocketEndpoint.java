/*
 * Accepts WebSocket connections at /jocket/inner and ties each one to the online user of its HTTP
 * session. On open it rejects a connection that has no HTTP session or no online user. Otherwise
 * it records the user id and HTTP session id on the Jocket session, stores the socket id against
 * the online-user record, and notifies InnerJocket listeners. On close it notifies the same
 * listeners, and incoming messages are ignored.
 */
package com.melrivex.quicksilver.application.jocket.inner;

import com.melrivex.jocket.connection.JocketCloseReason;
import com.melrivex.jocket.connection.JocketSession;
import com.melrivex.jocket.endpoint.JocketEndpoint;
import com.melrivex.jocket.endpoint.JocketServerEndpoint;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.user.OnlineUserHome;
import com.melrivex.quicksilver.user.model.OnlineUserModel;

import java.util.UUID;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JocketServerEndpoint("/jocket/inner")
public class InnerJocketEndpoint implements JocketEndpoint {

  private static final Logger logger = LoggerFactory.getLogger(InnerJocketEndpoint.class);

  @Override
  public void onOpen(JocketSession session, HttpSession httpSession) {
    if (httpSession == null) {
      logger.error(
          "[InnerJocket] Cannot create Jocket connection: HttpSession is null.");
      // Both rejections use code 4900, which lies in the 4000–4999 range that WebSocket leaves for
      // applications.
      session.close(4900, "HTTP session is null.");
      return;
    }

    OnlineUserModel onlineUser = OnlineUserHome.getService().getItem(httpSession);
    if (onlineUser == null) {
      logger.debug("[InnerJocket] Cannot create Jocket connection: OnlineUser is null.");
      session.close(4900, "Invalid online user.");
      return;
    }

    UUID userId = onlineUser.getUserId();
    session.setUserId(userId.toString());
    String httpSessionId = httpSession.getId();
    // This attribute marks the session as inner for isInner, so InnerJocket sends and broadcasts
    // reach the session only from here on.
    InnerJocketSessionProperty.setHttpSessionId(session, httpSessionId);
    DaoContext dc = DaoContext.getDefaultInstance();
    // Records the Jocket session id against the online user, keyed by HTTP session id.
    OnlineUserHome.getDao().updateSocketId(dc, httpSessionId, session.getId());
    if (logger.isDebugEnabled()) {
      logger.debug(
          "[InnerJocket] Jocket opened. userId={}, jocketId={}",
          userId, session.getId());
    }

    // Listeners run last, once the user id and attribute are already in place.
    for (InnerJocketListener listener : InnerJocket.getListeners()) {
      listener.onOpen(userId, session, httpSession);
    }
  }

  @Override
  public void onClose(JocketSession session, JocketCloseReason closeReason) {
    if (logger.isDebugEnabled()) {
      logger.debug("[InnerJocket] Jocket closed. userId={}, jocketId={}",
          session.getUserId(), session.getId());
    }
    // Sessions closed in onOpen before a user id was set were never announced to listeners.
    if (session.getUserId() == null) {
      return;
    }
    for (InnerJocketListener listener : InnerJocket.getListeners()) {
      // The user id was stored as a UUID string in onOpen, so parsing it back here matches that
      // format.
      listener.onClose(UUID.fromString(session.getUserId()), session, closeReason);
    }
  }

  /**
   * Messages arriving on the inner endpoint are discarded.
   */
  @Override
  public void onMessage(JocketSession session, String name, String data) {
  }

}
