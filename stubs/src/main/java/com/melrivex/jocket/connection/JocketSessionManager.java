package com.melrivex.jocket.connection;

import com.melrivex.jocket.storage.JocketSessionStore;
import com.melrivex.jocket.storage.memory.JocketMemorySessionStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * keeps the sessions whose connection this node holds and the store that lists the open sessions
 * (of the whole cluster when the store is shared)<br>
 * Replacement of the maker's library, written for this project.
 */
public class JocketSessionManager {
	private static final Map<String, JocketSession> localSessions = new ConcurrentHashMap<>();
	private static final long KEEP_ALIVE_SECONDS = 50;
	private static volatile JocketSessionStore store = new JocketMemorySessionStore();
	private static ScheduledExecutorService keepAlive;

	/**
	 * the session store: in memory unless JocketService.setSessionStore installed another
	 */
	public static JocketSessionStore getStore() {
		return store;
	}

	/**
	 * install the session store; done by JocketService.setSessionStore before start
	 */
	public static void setStore(JocketSessionStore sessionStore) {
		store = sessionStore;
	}

	/**
	 * the session with the id if this node holds its connection, or null
	 */
	public static JocketSession getLocalSession(String sessionId) {
		return sessionId == null ? null : localSessions.get(sessionId);
	}

	/**
	 * a connection was accepted: the session is held here, not yet listed in the store
	 */
	public static void opening(JocketSession session) {
		localSessions.put(session.getId(), session);
	}

	/**
	 * the endpoint's onOpen is done: list the session in the store unless it was closed meanwhile
	 */
	public static void opened(JocketSession session) {
		synchronized (session) {
			if (!session.isClosing()) {
				store.add(session);
				session.setState(true, false);
			}
		}
	}

	/**
	 * the connection is closed: forget the session here and in the store
	 */
	public static void closed(JocketSession session) {
		localSessions.remove(session.getId());
		synchronized (session) {
			boolean wasStored = session.isStored();
			session.setState(false, true);
			if (wasStored) {
				store.remove(session);
			}
		}
	}

	/**
	 * ping the connections held here every 50 seconds (a daemon thread), so that idle clients stay
	 * connected through the container's idle timeout and proxies
	 */
	public static synchronized void startKeepAlive() {
		if (keepAlive != null) {
			return;
		}
		keepAlive = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread thread = new Thread(r, "JocketKeepAlive");
			thread.setDaemon(true);
			return thread;
		});
		keepAlive.scheduleWithFixedDelay(() -> {
			for (JocketSession session : localSessions.values()) {
				session.ping();
			}
		}, KEEP_ALIVE_SECONDS, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
	}
}
