package com.melrivex.common.basic.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * map helpers; the maps returned are new modifiable LinkedHashMaps (insertion order kept)<br>
 * Replacement of the maker's library, written for this project.
 */
public class MapUtil {
	/**
	 * a map of the keys and values given in turn: key1, value1, key2, value2, ...
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> newMap(Object... keysAndValues) {
		if (keysAndValues != null && keysAndValues.length % 2 != 0) {
			throw new IllegalArgumentException("keys and values must come in pairs");
		}
		Map<K, V> map = new LinkedHashMap<K, V>();
		if (keysAndValues != null) {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				map.put((K)keysAndValues[i], (V)keysAndValues[i + 1]);
			}
		}
		return map;
	}

	/**
	 * a copy of the map
	 */
	public static <K, V> Map<K, V> clone(Map<K, V> map) {
		return map == null ? null : new LinkedHashMap<K, V>(map);
	}

	/**
	 * the value of the key as a boolean (see Cast.toBoolean); false if missing
	 */
	public static boolean getBoolean(Map<String, String> map, String key) {
		String value = map == null ? null : map.get(key);
		return value != null && Cast.toBoolean(value);
	}
}
