package com.melrivex.jocket.endpoint;

import com.melrivex.jocket.connection.JocketCloseReason;
import com.melrivex.jocket.connection.JocketSession;

import javax.servlet.http.HttpSession;

/**
 * the server side of a Jocket path; a class annotated with JocketServerEndpoint and deployed by
 * JocketDeployer, instantiated (public no-argument constructor) once per connection<br>
 * Replacement of the maker's library, written for this project.
 */
public interface JocketEndpoint {
	/**
	 * a client connected; httpSession is the HTTP session of the handshake request, or null when the
	 * client had none; the endpoint may refuse the connection with session.close(code, reason)
	 */
	void onOpen(JocketSession session, HttpSession httpSession);

	/**
	 * the connection is closed (also after a close made in onOpen)
	 */
	void onClose(JocketSession session, JocketCloseReason closeReason);

	/**
	 * the client sent the message name with its raw data (a JSON text when the client sent an
	 * object or array, the text itself when it sent a string, null when it sent none)
	 */
	void onMessage(JocketSession session, String name, String data);
}
