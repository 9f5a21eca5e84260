package com.melrivex.jocket.endpoint;

import com.melrivex.jocket.connection.JocketSession;

/**
 * handles one kind of upstream message (the message name) that a client sent on a session<br>
 * Replacement of the maker's library, written for this project.
 */
public interface JocketMessageHandler {
	/**
	 * handle the message name with its raw data, as given to JocketEndpoint.onMessage
	 */
	void handle(JocketSession session, String name, String data);
}
