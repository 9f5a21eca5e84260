package com.melrivex.jocket;

import com.melrivex.jocket.connection.JocketSession;
import com.melrivex.jocket.connection.JocketSessionManager;
import com.melrivex.jocket.endpoint.JocketDeployer;
import com.melrivex.jocket.storage.JocketEvent;
import com.melrivex.jocket.storage.JocketEventQueue;
import com.melrivex.jocket.storage.JocketSessionStore;
import com.melrivex.jocket.storage.memory.JocketMemoryQueue;
import com.melrivex.jocket.util.JocketException;

import java.util.UUID;

import javax.servlet.ServletContext;
import javax.websocket.server.ServerContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * starts Jocket in a web application: puts the deployed endpoints on the container's javax.websocket
 * ServerContainer and starts the session store and the event queue (memory ones unless a cluster
 * installs shared ones before start)<br>
 * Replacement of the maker's library, written for this project.
 */
public class JocketService {
	/** the servlet-context attribute under which a JSR-356 container puts its ServerContainer */
	public static final String SERVER_CONTAINER_ATTRIBUTE = ServerContainer.class.getName();

	private static final Logger logger = LoggerFactory.getLogger(JocketService.class);
	private static final String nodeId = UUID.randomUUID().toString();
	private static volatile JocketEventQueue eventQueue = new JocketMemoryQueue();
	private static volatile boolean started;

	/**
	 * the id of this node (this JVM) in the cluster
	 */
	public static String getNodeId() {
		return nodeId;
	}

	/**
	 * the event queue that carries sends and closes to the node holding a session
	 */
	public static JocketEventQueue getEventQueue() {
		return eventQueue;
	}

	/**
	 * install the event queue; before start
	 */
	public static synchronized void setEventQueue(JocketEventQueue queue) {
		checkNotStarted();
		eventQueue = queue;
	}

	/**
	 * install the session store; before start
	 */
	public static synchronized void setSessionStore(JocketSessionStore store) {
		checkNotStarted();
		JocketSessionManager.setStore(store);
	}

	/**
	 * start the store and the queue and deploy the endpoints given to JocketDeployer on the
	 * ServerContainer of the servlet context (endpoints deployed later go on it at once)
	 */
	public static synchronized void start(ServletContext context) throws JocketException {
		checkNotStarted();
		Object container = context.getAttribute(SERVER_CONTAINER_ATTRIBUTE);
		if (!(container instanceof ServerContainer)) {
			throw new JocketException("The servlet container offers no javax.websocket ServerContainer (attribute "
					+ SERVER_CONTAINER_ATTRIBUTE + "); enable its WebSocket support.");
		}
		JocketSessionManager.getStore().start();
		eventQueue.start(nodeId, JocketService::deliver);
		JocketDeployer.start((ServerContainer) container);
		JocketSessionManager.startKeepAlive();
		started = true;
		logger.info("Jocket started on node {}.", nodeId);
	}

	private static void checkNotStarted() {
		if (started) {
			throw new JocketException("Jocket is already started.");
		}
	}

	/**
	 * carry out an event for a session held by this node
	 */
	private static void deliver(JocketEvent event) {
		JocketSession session = JocketSessionManager.getLocalSession(event.getSessionId());
		if (session == null) {
			logger.debug("Jocket session {} is not held here, event dropped.", event.getSessionId());
			return;
		}
		try {
			if (JocketEvent.TYPE_CLOSE.equals(event.getType())) {
				session.close(event.getCloseCode(), event.getCloseReason());
			} else {
				session.send(event.getName(), event.getData());
			}
		} catch (RuntimeException e) {
			logger.warn("Cannot deliver Jocket event to session {}.", event.getSessionId(), e);
		}
	}
}
