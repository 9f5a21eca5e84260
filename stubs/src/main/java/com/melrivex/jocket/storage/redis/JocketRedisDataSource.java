package com.melrivex.jocket.storage.redis;

import redis.clients.jedis.Jedis;

/**
 * gives Jocket its Redis connections; each one is closed (given back) after use<br>
 * Replacement of the maker's library, written for this project.
 */
public interface JocketRedisDataSource {
	/**
	 * a Redis connection, usually from a pool
	 */
	Jedis getJedis();
}
