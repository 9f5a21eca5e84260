package com.melrivex.jocket.storage;

import org.json.JSONObject;

/**
 * a send or close for a session held by another node, as carried by a JocketEventQueue (as JSON)<br>
 * Replacement of the maker's library, written for this project.
 */
public class JocketEvent {
	/** the event sends a message to the session */
	public static final String TYPE_SEND = "send";
	/** the event closes the session */
	public static final String TYPE_CLOSE = "close";

	private final String type;
	private final String sessionId;
	private final String name;
	private final Object data;
	private final int closeCode;
	private final String closeReason;

	private JocketEvent(String type, String sessionId, String name, Object data, int closeCode,
			String closeReason) {
		this.type = type;
		this.sessionId = sessionId;
		this.name = name;
		this.data = data;
		this.closeCode = closeCode;
		this.closeReason = closeReason;
	}

	/**
	 * an event that sends the message name with data (JSONObject, JSONArray, String, number or null)
	 */
	public static JocketEvent send(String sessionId, String name, Object data) {
		return new JocketEvent(TYPE_SEND, sessionId, name, data, 0, null);
	}

	/**
	 * an event that closes the session with the code and reason
	 */
	public static JocketEvent close(String sessionId, int code, String reason) {
		return new JocketEvent(TYPE_CLOSE, sessionId, null, null, code, reason);
	}

	/**
	 * the event read back from its JSON text
	 */
	public static JocketEvent fromJson(String text) {
		JSONObject json = new JSONObject(text);
		Object data = json.opt("data");
		return new JocketEvent(json.getString("type"), json.getString("sessionId"),
				json.optString("name", null), data == JSONObject.NULL ? null : data,
				json.optInt("code"), json.optString("reason", null));
	}

	/**
	 * the event as JSON text
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		json.put("type", type);
		json.put("sessionId", sessionId);
		json.putOpt("name", name);
		json.putOpt("data", data);
		json.put("code", closeCode);
		json.putOpt("reason", closeReason);
		return json.toString();
	}

	/**
	 * TYPE_SEND or TYPE_CLOSE
	 */
	public String getType() {
		return type;
	}

	/**
	 * the id of the session the event is for
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * the message name of a send
	 */
	public String getName() {
		return name;
	}

	/**
	 * the message data of a send
	 */
	public Object getData() {
		return data;
	}

	/**
	 * the close code of a close
	 */
	public int getCloseCode() {
		return closeCode;
	}

	/**
	 * the reason phrase of a close
	 */
	public String getCloseReason() {
		return closeReason;
	}
}
