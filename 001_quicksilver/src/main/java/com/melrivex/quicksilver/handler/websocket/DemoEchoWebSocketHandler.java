/*
 * Echoes text messages on an outer WebSocket. Opening and closing a connection are only logged
 * with its id, and each incoming message has its content field sent back to the same connection
 * with the length appended. The reply is addressed by region and connection id, both read from the
 * session properties.
 */
package com.melrivex.quicksilver.handler.websocket;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.application.websocket.outer.OuterWebSocket;
import com.melrivex.quicksilver.application.websocket.outer.OuterWebSocketHandler;
import com.melrivex.quicksilver.application.websocket.outer.OuterWebSocketSessionProperty;

import javax.servlet.http.HttpSession;
import javax.websocket.Session;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DemoEchoWebSocketHandler implements OuterWebSocketHandler {

	private static final Logger logger = LoggerFactory.getLogger(DemoEchoWebSocketHandler.class);

	@Override
	public void doOpen(Session webSocketSession, HttpSession httpSession) {
		String connectionId = OuterWebSocketSessionProperty.getId(webSocketSession);
		logger.info("[WebSocketDemo] connection opened. id={}", connectionId);
	}

	@Override
	public void doClose(Session webSocketSession) {
		String connectionId = OuterWebSocketSessionProperty.getId(webSocketSession);
		logger.info("[WebSocketDemo] connection closed. id={}", connectionId);
	}

	@Override
	public void doMessage(Session webSocketSession, JSONObject message) {
		logger.info("[WebSocketDemo] message received. message={}", message);
		String connectionId = OuterWebSocketSessionProperty.getId(webSocketSession);
		String region = OuterWebSocketSessionProperty.getRegion(webSocketSession);

		String content = JsonUtil.getString(message, "content");
		// For content "hello" the reply is {"content":"hello (length=5)"}.
		JSONObject json = JsonUtil.toJsonObject("content", content + " (length=" + content.length() + ")");
		// Sending goes through OuterWebSocket by region and id rather than through the session
		// object itself.
		OuterWebSocket.sendMessage(region, connectionId, json);
	}

}
