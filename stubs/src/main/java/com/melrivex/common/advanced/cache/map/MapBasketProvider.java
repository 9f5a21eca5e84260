package com.melrivex.common.advanced.cache.map;

import com.melrivex.common.advanced.cache.BasketProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * baskets in this JVM's memory, for an application running on one node<br>
 * Replacement of the maker's library, written for this project.
 */
public class MapBasketProvider implements BasketProvider {
	private static final MapBasketProvider instance = new MapBasketProvider();

	private final Map<String, Map<String, Object>> baskets = new ConcurrentHashMap<String, Map<String, Object>>();

	private MapBasketProvider() {
	}

	/**
	 * the single instance
	 */
	public static MapBasketProvider getInstance() {
		return instance;
	}

	@Override
	public Object get(String basket, String key) {
		Map<String, Object> map = baskets.get(basket);
		return map == null ? null : map.get(key);
	}

	@Override
	public void put(String basket, String key, Object value) {
		Map<String, Object> map = baskets.computeIfAbsent(basket, b -> new ConcurrentHashMap<String, Object>());
		if (value == null) {
			map.remove(key);
		}
		else {
			map.put(key, value);
		}
	}

	@Override
	public void remove(String basket, String key) {
		Map<String, Object> map = baskets.get(basket);
		if (map != null) {
			map.remove(key);
		}
	}

	@Override
	public void clear(String basket) {
		baskets.remove(basket);
	}
}
