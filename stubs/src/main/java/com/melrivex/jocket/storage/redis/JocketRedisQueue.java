package com.melrivex.jocket.storage.redis;

import com.melrivex.jocket.storage.JocketEvent;
import com.melrivex.jocket.storage.JocketEventQueue;

import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

/**
 * the event queue of a cluster: one Redis list per node ("jocket:queue:NODE"); an event is pushed on
 * the list of the node holding the session, and each node pops its own list in a daemon thread
 * (keeping one connection of the data source for it)<br>
 * Replacement of the maker's library, written for this project.
 */
public class JocketRedisQueue implements JocketEventQueue {
	private static final Logger logger = LoggerFactory.getLogger(JocketRedisQueue.class);
	private static final int POP_TIMEOUT_SECONDS = 5;
	private static final long RETRY_MILLIS = 3000;

	/**
	 * the list key of the node
	 */
	static String queueKey(String nodeId) {
		return JocketRedisManager.key("queue", nodeId);
	}

	@Override
	public void start(String nodeId, Consumer<JocketEvent> consumer) {
		String key = queueKey(nodeId);
		Thread thread = new Thread(() -> consume(key, consumer), "JocketRedisQueue");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void publish(String nodeId, JocketEvent event) {
		try (Jedis jedis = JocketRedisManager.getJedis()) {
			jedis.rpush(queueKey(nodeId), event.toJson());
		}
	}

	private void consume(String key, Consumer<JocketEvent> consumer) {
		while (true) {
			try (Jedis jedis = JocketRedisManager.getJedis()) {
				while (true) {
					List<String> popped = jedis.blpop(POP_TIMEOUT_SECONDS, key);
					if (popped != null && popped.size() == 2) {
						handle(popped.get(1), consumer);
					}
				}
			} catch (RuntimeException e) {
				logger.warn("Jocket Redis queue {} failed, retrying.", key, e);
			}
			try {
				Thread.sleep(RETRY_MILLIS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private void handle(String text, Consumer<JocketEvent> consumer) {
		try {
			consumer.accept(JocketEvent.fromJson(text));
		} catch (RuntimeException e) {
			logger.warn("Cannot handle Jocket event {}.", text, e);
		}
	}
}
