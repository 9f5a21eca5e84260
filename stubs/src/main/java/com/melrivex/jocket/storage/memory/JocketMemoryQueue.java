package com.melrivex.jocket.storage.memory;

import com.melrivex.jocket.storage.JocketEvent;
import com.melrivex.jocket.storage.JocketEventQueue;

import java.util.function.Consumer;

/**
 * the event queue of a single server: every session is held by this node, so an event is handed to
 * the consumer at once<br>
 * Replacement of the maker's library, written for this project.
 */
public class JocketMemoryQueue implements JocketEventQueue {
	private volatile Consumer<JocketEvent> consumer;

	@Override
	public void start(String nodeId, Consumer<JocketEvent> eventConsumer) {
		this.consumer = eventConsumer;
	}

	@Override
	public void publish(String nodeId, JocketEvent event) {
		Consumer<JocketEvent> c = consumer;
		if (c != null) {
			c.accept(event);
		}
	}
}
