package com.melrivex.jocket.connection;

import com.melrivex.jocket.JocketService;
import com.melrivex.jocket.storage.JocketEvent;
import com.melrivex.jocket.util.JocketException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.CloseReason;
import javax.websocket.Session;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * one Jocket connection: its id, the user it belongs to, attributes, the query parameters of the
 * handshake; a session of this node writes to its WebSocket, a session of another cluster node (read
 * from the Redis store) hands sends and closes to the event queue.<br>
 * A message goes to the client as the text frame {"name": name, "data": data}.<br>
 * Replacement of the maker's library, written for this project.
 */
public class JocketSession {
	private static final Logger logger = LoggerFactory.getLogger(JocketSession.class);
	private static final int MAX_REASON_BYTES = 123;

	private final String id;
	private final String nodeId;
	private final Map<String, String> parameters;
	private final Map<String, Object> attributes = new ConcurrentHashMap<>();
	private final Session webSocketSession;
	private volatile String userId;
	private volatile boolean stored;
	private volatile boolean closing;
	private volatile JocketCloseReason requestedCloseReason;

	/**
	 * a session of this node on the WebSocket session, with the handshake's query parameters
	 */
	public JocketSession(String id, Session webSocketSession, Map<String, String> parameters) {
		this.id = id;
		this.nodeId = JocketService.getNodeId();
		this.webSocketSession = webSocketSession;
		this.parameters = parameters == null ? Collections.emptyMap() : new HashMap<>(parameters);
	}

	/**
	 * a session held by another node, as read from a shared store
	 */
	public JocketSession(String id, String nodeId, String userId, Map<String, String> parameters,
			Map<String, Object> attributes) {
		this.id = id;
		this.nodeId = nodeId;
		this.userId = userId;
		this.webSocketSession = null;
		this.parameters = parameters == null ? Collections.emptyMap() : new HashMap<>(parameters);
		if (attributes != null) {
			this.attributes.putAll(attributes);
		}
		this.stored = true;
	}

	/**
	 * the session id (the jocket id), unique in the cluster
	 */
	public String getId() {
		return id;
	}

	/**
	 * the id of the node that holds the connection
	 */
	public String getNodeId() {
		return nodeId;
	}

	/**
	 * whether the connection is held by this node
	 */
	public boolean isLocal() {
		return webSocketSession != null;
	}

	/**
	 * the user id the endpoint set, or null
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * bind the session to the user, so that it is listed under the user in the store
	 */
	public void setUserId(String userId) {
		this.userId = userId;
		changed();
	}

	/**
	 * the attribute, or null
	 */
	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	/**
	 * set the attribute (removed when the value is null); in a cluster the value must be
	 * Serializable to be seen from other nodes
	 */
	public void setAttribute(String key, Object value) {
		if (value == null) {
			attributes.remove(key);
		} else {
			attributes.put(key, value);
		}
		changed();
	}

	/**
	 * whether the attribute is set
	 */
	public boolean hasAttribute(String key) {
		return attributes.containsKey(key);
	}

	/**
	 * a copy of all attributes
	 */
	public Map<String, Object> getAttributes() {
		return new HashMap<>(attributes);
	}

	/**
	 * the first value of the query parameter of the handshake request, or null
	 */
	public String getParameter(String name) {
		return parameters.get(name);
	}

	/**
	 * a copy of the query parameters of the handshake request (first values)
	 */
	public Map<String, String> getParameters() {
		return new HashMap<>(parameters);
	}

	/**
	 * send the message name with data (a JSONObject, JSONArray, String, number, boolean or null) to
	 * the client; throws JocketException when it cannot be written
	 */
	public void send(String name, Object data) {
		if (webSocketSession == null) {
			JocketService.getEventQueue().publish(nodeId, JocketEvent.send(id, name, data));
			return;
		}
		JSONObject frame = new JSONObject();
		frame.put("name", name);
		frame.put("data", data == null ? JSONObject.NULL : data);
		String text = frame.toString();
		synchronized (webSocketSession) {
			if (!webSocketSession.isOpen()) {
				throw new JocketException("Jocket session " + id + " is closed.");
			}
			try {
				webSocketSession.getBasicRemote().sendText(text);
			} catch (IOException e) {
				throw new JocketException("Cannot send to Jocket session " + id + ".", e);
			}
		}
	}

	/**
	 * close the connection with the close code (1000-4999) and reason
	 */
	public void close(int code, String reason) {
		if (webSocketSession == null) {
			JocketService.getEventQueue().publish(nodeId, JocketEvent.close(id, code, reason));
			return;
		}
		closing = true;
		requestedCloseReason = new JocketCloseReason(code, reason);
		try {
			CloseReason closeReason = new CloseReason(CloseReason.CloseCodes.getCloseCode(code),
					shorten(reason));
			webSocketSession.close(closeReason);
		} catch (IOException | IllegalArgumentException e) {
			logger.warn("Cannot close Jocket session {}.", id, e);
		}
	}

	/**
	 * the code and reason given to close on this node, or null when the close came from elsewhere
	 */
	public JocketCloseReason getRequestedCloseReason() {
		return requestedCloseReason;
	}

	/**
	 * whether close was called on this node or the connection is no longer open
	 */
	public boolean isClosing() {
		return closing || (webSocketSession != null && !webSocketSession.isOpen());
	}

	/**
	 * send a ping frame, so that the connection is not taken as idle by the container or a proxy
	 */
	void ping() {
		synchronized (webSocketSession) {
			if (webSocketSession.isOpen()) {
				try {
					webSocketSession.getBasicRemote().sendPing(ByteBuffer.allocate(0));
				} catch (IOException | RuntimeException e) {
					logger.debug("Cannot ping Jocket session {}.", id, e);
				}
			}
		}
	}

	/**
	 * whether the session is listed in the store
	 */
	boolean isStored() {
		return stored;
	}

	/**
	 * mark the session closed and listed in the store or not; used by JocketSessionManager
	 */
	void setState(boolean stored, boolean closing) {
		this.stored = stored;
		this.closing = this.closing || closing;
	}

	private void changed() {
		if (stored) {
			JocketSessionManager.getStore().update(this);
		}
	}

	/**
	 * the reason cut to the 123 bytes that a close frame allows
	 */
	private static String shorten(String reason) {
		if (reason == null) {
			return "";
		}
		String s = reason;
		while (s.getBytes(StandardCharsets.UTF_8).length > MAX_REASON_BYTES) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	@Override
	public String toString() {
		return "JocketSession[" + id + ", user=" + userId + ", node=" + nodeId + "]";
	}
}
