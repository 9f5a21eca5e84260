package com.melrivex.common.basic.type;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * thread-safe map whose entries time out a fixed number of milliseconds after they were put; a
 * timed-out entry is not returned and is dropped by clearTimeoutEntries()<br>
 * Replacement of the maker's library, written for this project.
 */
public class TimedMap<K, V> {
	private static class Entry<V> {
		final V value;
		final long expireTime;

		Entry(V value, long expireTime) {
			this.value = value;
			this.expireTime = expireTime;
		}
	}

	private final long timeout;
	private final Map<K, Entry<V>> map = new ConcurrentHashMap<K, Entry<V>>();

	/**
	 * @param timeout milliseconds an entry lives after it is put
	 */
	public TimedMap(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * puts the value, which times out after the map's timeout
	 */
	public void put(K key, V value) {
		map.put(key, new Entry<V>(value, System.currentTimeMillis() + timeout));
	}

	/**
	 * the value of the key; null if missing or timed out
	 */
	public V get(K key) {
		Entry<V> entry = key == null ? null : map.get(key);
		if (entry == null) {
			return null;
		}
		if (entry.expireTime < System.currentTimeMillis()) {
			map.remove(key, entry);
			return null;
		}
		return entry.value;
	}

	/**
	 * drops the entries that have timed out
	 */
	public void clearTimeoutEntries() {
		long now = System.currentTimeMillis();
		for (Iterator<Map.Entry<K, Entry<V>>> it = map.entrySet().iterator(); it.hasNext();) {
			if (it.next().getValue().expireTime < now) {
				it.remove();
			}
		}
	}
}
