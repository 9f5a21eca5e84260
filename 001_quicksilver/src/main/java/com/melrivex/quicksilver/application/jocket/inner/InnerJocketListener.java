/*
 * Callbacks for inner WebSocket connections. InnerJocketEndpoint calls onOpen after a session is
 * bound to a user and calls onClose when such a session closes, passing the user id each time.
 */
package com.melrivex.quicksilver.application.jocket.inner;

import com.melrivex.jocket.connection.JocketCloseReason;
import com.melrivex.jocket.connection.JocketSession;

import java.util.UUID;

import javax.servlet.http.HttpSession;

public interface InnerJocketListener {
  void onOpen(UUID userId, JocketSession session, HttpSession httpSession);

  void onClose(UUID userId, JocketSession session, JocketCloseReason closeReason);

  void onMessage(UUID userId, JocketSession session, String name, String data);
}
