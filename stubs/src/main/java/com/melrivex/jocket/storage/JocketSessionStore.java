package com.melrivex.jocket.storage;

import com.melrivex.jocket.connection.JocketSession;

import java.util.List;

/**
 * where the open Jocket sessions are listed: in memory for one server, in Redis for a cluster, so
 * that a session of any node can be found by id or by user<br>
 * Replacement of the maker's library, written for this project.
 */
public interface JocketSessionStore {
	/**
	 * called once by JocketService.start before any session is added
	 */
	void start();

	/**
	 * list a session that has just been opened on this node
	 */
	void add(JocketSession session);

	/**
	 * write again the user id and attributes of a listed session after they changed
	 */
	void update(JocketSession session);

	/**
	 * remove a session that has been closed
	 */
	void remove(JocketSession session);

	/**
	 * the session with the id, or null when none is open
	 */
	JocketSession get(String sessionId);

	/**
	 * the open sessions of the user, an empty list when there are none
	 */
	List<JocketSession> getUserSessions(String userId);

	/**
	 * the ids of all open sessions
	 */
	List<String> getAllSessionIds();
}
