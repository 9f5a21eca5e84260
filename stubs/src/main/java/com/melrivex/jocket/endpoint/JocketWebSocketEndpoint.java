package com.melrivex.jocket.endpoint;

import com.melrivex.jocket.connection.JocketCloseReason;
import com.melrivex.jocket.connection.JocketSession;
import com.melrivex.jocket.connection.JocketSessionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpSession;
import javax.websocket.CloseReason;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * the javax.websocket endpoint behind every Jocket path: one per connection, it makes the
 * JocketSession, creates the JocketEndpoint of the path and passes it open, close and messages.<br>
 * A client sends text frames {"name": "...", "data": ...}; data reaches onMessage as raw text.<br>
 * Replacement of the maker's library, written for this project.
 */
public class JocketWebSocketEndpoint extends Endpoint {
	/** user property holding the JocketEndpoint class of the path */
	public static final String ENDPOINT_CLASS = JocketEndpoint.class.getName();
	/** user property holding the HTTP session of the handshake */
	public static final String HTTP_SESSION = HttpSession.class.getName();

	private static final Logger logger = LoggerFactory.getLogger(JocketWebSocketEndpoint.class);
	private static final int CLOSE_INTERNAL_ERROR = 1011;

	private JocketEndpoint endpoint;
	private JocketSession session;

	@Override
	public void onOpen(Session webSocketSession, EndpointConfig config) {
		Class<?> endpointClass = (Class<?>) config.getUserProperties().get(ENDPOINT_CLASS);
		HttpSession httpSession = (HttpSession) config.getUserProperties().get(HTTP_SESSION);
		Map<String, String> parameters = new HashMap<>();
		for (Map.Entry<String, List<String>> entry : webSocketSession.getRequestParameterMap().entrySet()) {
			if (entry.getValue() != null && !entry.getValue().isEmpty()) {
				parameters.put(entry.getKey(), entry.getValue().get(0));
			}
		}
		session = new JocketSession(UUID.randomUUID().toString(), webSocketSession, parameters);
		try {
			endpoint = (JocketEndpoint) endpointClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			logger.error("Cannot create Jocket endpoint {}.", endpointClass, e);
			session.close(CLOSE_INTERNAL_ERROR, "Cannot create endpoint.");
			return;
		}
		// the JSR-356 1.0 form, which the API jar of Jetty 9.4 also has
		webSocketSession.addMessageHandler(new MessageHandler.Whole<String>() {
			@Override
			public void onMessage(String text) {
				receive(text);
			}
		});
		JocketSessionManager.opening(session);
		try {
			endpoint.onOpen(session, httpSession);
		} catch (RuntimeException e) {
			logger.error("Jocket endpoint {} failed on open.", endpointClass.getName(), e);
			session.close(CLOSE_INTERNAL_ERROR, "Internal error.");
		}
		JocketSessionManager.opened(session);
	}

	/**
	 * a text frame from the client: {"name": ..., "data": ...}
	 */
	private void receive(String text) {
		String name;
		String data;
		try {
			JSONObject json = new JSONObject(text);
			name = json.optString("name", null);
			Object value = json.opt("data");
			data = value == null || value == JSONObject.NULL ? null : value.toString();
		} catch (JSONException e) {
			logger.warn("Jocket session {} sent a message that is no JSON object, ignored.", session.getId());
			return;
		}
		if (name == null) {
			logger.warn("Jocket session {} sent a message without name, ignored.", session.getId());
			return;
		}
		try {
			endpoint.onMessage(session, name, data);
		} catch (RuntimeException e) {
			logger.error("Jocket endpoint {} failed on message {}.", endpoint.getClass().getName(), name, e);
		}
	}

	@Override
	public void onClose(Session webSocketSession, CloseReason closeReason) {
		if (session == null) {
			return;
		}
		JocketSessionManager.closed(session);
		if (endpoint == null) {
			return;
		}
		// A close asked for on this server is reported with its own code: the container may report
		// another (Jetty 9.4 gives 1006 for a close made during onOpen).
		JocketCloseReason reason = session.getRequestedCloseReason();
		if (reason == null) {
			reason = new JocketCloseReason(closeReason.getCloseCode().getCode(), closeReason.getReasonPhrase());
		}
		try {
			endpoint.onClose(session, reason);
		} catch (RuntimeException e) {
			logger.error("Jocket endpoint {} failed on close.", endpoint.getClass().getName(), e);
		}
	}

	@Override
	public void onError(Session webSocketSession, Throwable error) {
		logger.debug("Jocket session {} error.", session == null ? null : session.getId(), error);
	}
}
