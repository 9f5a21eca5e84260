package com.melrivex.jocket.storage.redis;

import com.melrivex.jocket.util.JocketException;

import redis.clients.jedis.Jedis;

/**
 * holds the Redis data source of the Redis queue and session store and names their keys
 * ("jocket:...")<br>
 * Replacement of the maker's library, written for this project.
 */
public class JocketRedisManager {
	private static final String KEY_PREFIX = "jocket:";
	private static volatile JocketRedisDataSource dataSource;

	/**
	 * set the data source; before the queue or the store is started
	 */
	public static void initialize(JocketRedisDataSource redisDataSource) throws JocketException {
		if (redisDataSource == null) {
			throw new JocketException("Jocket Redis data source is null.");
		}
		dataSource = redisDataSource;
	}

	/**
	 * a Redis connection of the data source, to be closed after use
	 */
	public static Jedis getJedis() throws JocketException {
		JocketRedisDataSource ds = dataSource;
		if (ds == null) {
			throw new JocketException("JocketRedisManager is not initialized.");
		}
		return ds.getJedis();
	}

	/**
	 * the Redis key made of the parts, e.g. key("session", id) is "jocket:session:id"
	 */
	public static String key(String... parts) {
		return KEY_PREFIX + String.join(":", parts);
	}
}
