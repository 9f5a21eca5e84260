package com.melrivex.jocket.storage.memory;

import com.melrivex.jocket.connection.JocketSession;
import com.melrivex.jocket.storage.JocketSessionStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * the session store of a single server: the open sessions in a map of this JVM<br>
 * Replacement of the maker's library, written for this project.
 */
public class JocketMemorySessionStore implements JocketSessionStore {
	private final Map<String, JocketSession> sessions = new ConcurrentHashMap<>();

	@Override
	public void start() {
	}

	@Override
	public void add(JocketSession session) {
		sessions.put(session.getId(), session);
	}

	/**
	 * nothing to write: the map holds the session object itself
	 */
	@Override
	public void update(JocketSession session) {
	}

	@Override
	public void remove(JocketSession session) {
		sessions.remove(session.getId());
	}

	@Override
	public JocketSession get(String sessionId) {
		return sessionId == null ? null : sessions.get(sessionId);
	}

	@Override
	public List<JocketSession> getUserSessions(String userId) {
		List<JocketSession> list = new ArrayList<>();
		if (userId != null) {
			for (JocketSession session : sessions.values()) {
				if (userId.equals(session.getUserId())) {
					list.add(session);
				}
			}
		}
		return list;
	}

	@Override
	public List<String> getAllSessionIds() {
		return new ArrayList<>(sessions.keySet());
	}
}
