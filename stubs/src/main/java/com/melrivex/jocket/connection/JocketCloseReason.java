package com.melrivex.jocket.connection;

/**
 * why a Jocket connection was closed: the WebSocket close code (1000-4999) and the reason phrase<br>
 * Replacement of the maker's library, written for this project.
 */
public class JocketCloseReason {
	private final int code;
	private final String reasonPhrase;

	/**
	 * a close reason with the close code and the phrase (may be empty)
	 */
	public JocketCloseReason(int code, String reasonPhrase) {
		this.code = code;
		this.reasonPhrase = reasonPhrase == null ? "" : reasonPhrase;
	}

	/**
	 * the WebSocket close code, e.g. 1000 for a normal close or 4900 for an application code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * the reason phrase, never null
	 */
	public String getReasonPhrase() {
		return reasonPhrase;
	}

	@Override
	public String toString() {
		return code + (reasonPhrase.isEmpty() ? "" : " " + reasonPhrase);
	}
}
