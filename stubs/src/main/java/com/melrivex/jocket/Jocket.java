package com.melrivex.jocket;

import com.melrivex.jocket.connection.JocketSession;
import com.melrivex.jocket.connection.JocketSessionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * sending to a Jocket session by its id, wherever in the cluster it is held<br>
 * Replacement of the maker's library, written for this project.
 */
public class Jocket {
	private static final Logger logger = LoggerFactory.getLogger(Jocket.class);

	/**
	 * the open session with the id (the jocket id), or null
	 */
	public static JocketSession getSession(String jocketId) {
		return JocketSessionManager.getStore().get(jocketId);
	}

	/**
	 * send the message name with data (JSONObject, String or null) to the session with the id;
	 * false when no such session is open (e.g. the id is null), JocketException when the write
	 * fails
	 */
	public static boolean send(String jocketId, String name, Object data) {
		JocketSession session = getSession(jocketId);
		if (session == null) {
			logger.debug("No open Jocket session {}, message {} not sent.", jocketId, name);
			return false;
		}
		session.send(name, data);
		return true;
	}
}
