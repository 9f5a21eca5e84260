package com.melrivex.common.advanced.redis;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * a pool of connections to one Redis server (jedis' JedisPool)<br>
 * Replacement of the maker's library, written for this project.
 */
public class RedisDataSource {
	private final JedisPool pool;

	/**
	 * a pool to the server; password may be null or empty for none
	 */
	public RedisDataSource(String host, int port, int timeoutMillis, String password, int database, int maxTotal, int maxIdle, int minIdle) {
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxTotal(maxTotal);
		config.setMaxIdle(maxIdle);
		config.setMinIdle(minIdle);
		config.setTestOnBorrow(true);
		String pw = password == null || password.isEmpty() ? null : password;
		this.pool = new JedisPool(config, host, port, timeoutMillis, pw, database);
	}

	/**
	 * a connection from the pool; closing it gives it back
	 */
	public Jedis getJedis() {
		return pool.getResource();
	}

	/**
	 * closes the pool
	 */
	public void close() {
		pool.close();
	}
}
