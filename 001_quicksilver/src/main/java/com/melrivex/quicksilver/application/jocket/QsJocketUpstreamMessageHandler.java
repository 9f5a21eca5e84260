/*
 * Callback contract for handling a message a client sends up, given its session, name and data.
 */
package com.melrivex.quicksilver.application.jocket;

import com.melrivex.jocket.connection.JocketSession;

public interface QsJocketUpstreamMessageHandler {
  void handle(JocketSession session, String name, String data);
}
