package com.melrivex.common.advanced.cache.redis;

import com.melrivex.common.advanced.cache.BasketProvider;
import com.melrivex.common.advanced.redis.RedisDataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import redis.clients.jedis.Jedis;

/**
 * baskets in Redis, shared by the nodes of a cluster: one Redis hash per basket ("basket:" + its
 * name), values stored Java-serialized<br>
 * Replacement of the maker's library, written for this project.
 */
public class RedisBasketProvider implements BasketProvider {
	private static final String PREFIX = "basket:";

	private final RedisDataSource dataSource;

	/**
	 * baskets in the Redis that the data source connects to
	 */
	public RedisBasketProvider(RedisDataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public Object get(String basket, String key) {
		try (Jedis jedis = dataSource.getJedis()) {
			return deserialize(jedis.hget(bytes(PREFIX + basket), bytes(key)));
		}
	}

	@Override
	public void put(String basket, String key, Object value) {
		if (value == null) {
			remove(basket, key);
			return;
		}
		try (Jedis jedis = dataSource.getJedis()) {
			jedis.hset(bytes(PREFIX + basket), bytes(key), serialize(value));
		}
	}

	@Override
	public void remove(String basket, String key) {
		try (Jedis jedis = dataSource.getJedis()) {
			jedis.hdel(bytes(PREFIX + basket), bytes(key));
		}
	}

	@Override
	public void clear(String basket) {
		try (Jedis jedis = dataSource.getJedis()) {
			jedis.del(bytes(PREFIX + basket));
		}
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] serialize(Object value) {
		if (!(value instanceof Serializable)) {
			throw new IllegalArgumentException("Basket value is not serializable: " + value.getClass().getName());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
			oos.writeObject(value);
		}
		catch (IOException e) {
			throw new IllegalStateException("Cannot serialize basket value", e);
		}
		return out.toByteArray();
	}

	private static Object deserialize(byte[] data) {
		if (data == null) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
			@Override
			protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				if (loader != null) {
					try {
						return Class.forName(desc.getName(), false, loader);
					}
					catch (ClassNotFoundException e) {
						// falls back to the default resolution below
					}
				}
				return super.resolveClass(desc);
			}
		}) {
			return in.readObject();
		}
		catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Cannot deserialize basket value", e);
		}
	}
}
