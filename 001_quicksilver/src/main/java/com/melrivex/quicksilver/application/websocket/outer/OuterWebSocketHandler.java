/*
 * Callback contract a region's configured class implements to receive open, close and JSON message
 * events.
 */
package com.melrivex.quicksilver.application.websocket.outer;

import javax.servlet.http.HttpSession;
import javax.websocket.Session;

import org.json.JSONObject;

public interface OuterWebSocketHandler {
    void doOpen(Session session, HttpSession httpSession);

    void doClose(Session session);

    void doMessage(Session session, JSONObject jsonObject);
}
