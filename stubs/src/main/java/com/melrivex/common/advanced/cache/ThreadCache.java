package com.melrivex.common.advanced.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * values cached for the current thread only, e.g. for one request; the web application's thread
 * filter clears it after each request through its static ThreadLocal field<br>
 * Replacement of the maker's library, written for this project.
 */
public class ThreadCache {
	private static final ThreadLocal<Map<String, Object>> values = new ThreadLocal<Map<String, Object>>();

	/**
	 * the value that this thread cached under the key, or null
	 */
	public static Object get(String key) {
		Map<String, Object> map = values.get();
		return map == null ? null : map.get(key);
	}

	/**
	 * caches the value under the key for this thread
	 */
	public static void put(String key, Object value) {
		Map<String, Object> map = values.get();
		if (map == null) {
			map = new HashMap<String, Object>();
			values.set(map);
		}
		map.put(key, value);
	}

	/**
	 * removes this thread's value under the key
	 */
	public static void remove(String key) {
		Map<String, Object> map = values.get();
		if (map != null) {
			map.remove(key);
		}
	}

	/**
	 * removes all of this thread's values
	 */
	public static void clear() {
		values.remove();
	}
}
