package com.melrivex.common.advanced.cache;

/**
 * one cache region. Keys are paths whose parts are separated by "/": removing a key removes it
 * and every key below it, e.g. remove("item/42") also removes "item/42/en".<br>
 * Replacement of the maker's library, written for this project.
 */
public interface Cache {
	/**
	 * the region's name
	 */
	String getName();

	/**
	 * the value cached under the key, or null when there is none
	 */
	Object get(String key);

	/**
	 * caches the value under the key; a null value removes the key's own value
	 */
	void put(String key, Object value);

	/**
	 * removes the key and every key below it
	 */
	void remove(String key);

	/**
	 * removes every key of the region
	 */
	void clear();
}
