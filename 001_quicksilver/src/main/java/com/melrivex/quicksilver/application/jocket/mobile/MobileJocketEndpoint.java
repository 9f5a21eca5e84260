/*
 * Accepts app WebSocket connections at /jocket/mobile, authenticated by a token parameter. On open
 * it parses and looks up the token, links the token to the Jocket session id, and sets the
 * session's user id to the token's account id. It also stores the token id as the attribute that
 * marks the session as mobile. On close it clears the token's Jocket id, and incoming messages are
 * routed to handlers registered in QsJocket by code.
 */
package com.melrivex.quicksilver.application.jocket.mobile;

import com.melrivex.common.basic.util.UuidUtil;
import com.melrivex.jocket.connection.JocketCloseReason;
import com.melrivex.jocket.connection.JocketSession;
import com.melrivex.jocket.endpoint.JocketEndpoint;
import com.melrivex.jocket.endpoint.JocketMessageHandler;
import com.melrivex.jocket.endpoint.JocketServerEndpoint;
import com.melrivex.quicksilver.application.jocket.QsJocket;
import com.melrivex.quicksilver.integration.TokenHome;
import com.melrivex.quicksilver.integration.model.Token;

import java.util.UUID;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JocketServerEndpoint("/jocket/mobile")
public class MobileJocketEndpoint implements JocketEndpoint {

  private static final Logger logger = LoggerFactory.getLogger(MobileJocketEndpoint.class);

  @Override
  public void onOpen(JocketSession session, HttpSession httpSession) {
    String tokenString = session.getParameter("token");
    if (tokenString == null) {
      logger.error("[MobileJocket] Cannot create Jocket connection: token is required.");
      session.close(4901, "missing token parameter");
      return;
    }

    // If parsing gives null, the connection gets the same invalid-token close as an unknown token.
    UUID tokenId = UuidUtil.fromStringWithoutException(tokenString);
    Token token = tokenId == null ? null : TokenHome.getService().access(null, tokenId);
    if (token == null) {
      logger.error("[MobileJocket] Cannot create Jocket connection: invalid token.");
      session.close(4901, "invalid token");
      return;
    }

    // The token keeps the socket id so that onClose can clear it again.
    token.setJocketId(session.getId());
    session.setUserId(token.getAccountId().toString());
    // The token id is stored only after validation, so rejected connections never count as mobile
    // and onClose finds no token id for them.
    MobileJocketSessionProperty.setTokenId(session, tokenId);
    if (logger.isDebugEnabled()) {
      logger.debug(
          "[MobileJocket] Jocket opened. accountId={}, jocketId={}",
          token.getAccountId(), session.getId());
    }
  }

  @Override
  public void onClose(JocketSession session, JocketCloseReason closeReason) {
    // The token id is null for a session closed during onOpen. In that case only the log line
    // runs, with a null account id.
    UUID tokenId = MobileJocketSessionProperty.getTokenId(session);
    UUID accountId = null;
    if (tokenId != null) {
      Token token = TokenHome.getService().access(null, tokenId);
      if (token != null) {
        accountId = token.getAccountId();
        token.setJocketId(null);
      }
    }
    if (logger.isDebugEnabled()) {
      logger.debug(
          "[MobileJocket] Jocket closed. accountId={}, jocketId={}",
          accountId, session.getId());
    }
  }

  @Override
  public void onMessage(JocketSession session, String name, String data) {
    // A registered handler takes priority, so registering one for Test.Echo replaces the echo.
    JocketMessageHandler handler = QsJocket.getUpstreamMessageHandler(name);
    if (handler != null) {
      handler.handle(session, name, data);
    } else if ("Test.Echo".equals(name)) {
      // No handler registered: echo test messages back to the client
      session.send(name, data);
    }
  }

}
