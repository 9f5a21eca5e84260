package com.melrivex.common.advanced.cache;

/**
 * where baskets live: named maps of values that all nodes of the application share (in memory on
 * a single node, in Redis in a cluster)<br>
 * Replacement of the maker's library, written for this project.
 */
public interface BasketProvider {
	/**
	 * the value under the key in the basket, or null
	 */
	Object get(String basket, String key);

	/**
	 * puts the value under the key in the basket
	 */
	void put(String basket, String key, Object value);

	/**
	 * removes the key from the basket
	 */
	void remove(String basket, String key);

	/**
	 * empties the basket
	 */
	void clear(String basket);
}
