package com.melrivex.jocket.storage;

import java.util.function.Consumer;

/**
 * carries sends and closes to the node that holds the session: directly in memory for one server,
 * through Redis lists for a cluster<br>
 * Replacement of the maker's library, written for this project.
 */
public interface JocketEventQueue {
	/**
	 * start taking the events addressed to this node (nodeId) and give each to the consumer
	 */
	void start(String nodeId, Consumer<JocketEvent> consumer);

	/**
	 * put an event for the node that holds the session
	 */
	void publish(String nodeId, JocketEvent event);
}
