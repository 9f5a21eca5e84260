package com.melrivex.common.basic.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * array helpers<br>
 * Replacement of the maker's library, written for this project.
 */
public class ArrayUtil {
	/**
	 * whether the array is null or of length 0
	 */
	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * whether the array holds an item equal to the value
	 */
	public static boolean contains(Object[] array, Object value) {
		return array != null && Arrays.asList(array).contains(value);
	}

	/**
	 * the items (of a collection or any Iterable) as an array of the class
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(Class<T> cls, Iterable<? extends T> items) {
		List<T> list = new ArrayList<T>();
		if (items != null) {
			for (T item : items) {
				list.add(item);
			}
		}
		return list.toArray((T[])Array.newInstance(cls, list.size()));
	}

	/**
	 * the items of the collection as an Object array
	 */
	public static Object[] toObjectArray(Collection<?> items) {
		return items == null ? new Object[0] : items.toArray();
	}

	/**
	 * the items of the collection as a String array (each item's text, null kept)
	 */
	public static String[] toStringArray(Collection<?> items) {
		String[] array = new String[items == null ? 0 : items.size()];
		int i = 0;
		if (items != null) {
			for (Object item : items) {
				array[i++] = item == null ? null : item.toString();
			}
		}
		return array;
	}

	/**
	 * the items of the collection as a UUID array
	 */
	public static UUID[] toUuidArray(Collection<UUID> items) {
		return toArray(UUID.class, items);
	}

	/**
	 * the items one after another as an Object array; an item that is an object array or a
	 * collection gives its elements instead of itself
	 */
	public static Object[] join(Object... items) {
		return join(Object.class, items);
	}

	/**
	 * the items one after another as an array of the class; an item that is an object array or a
	 * collection gives its elements instead of itself
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] join(Class<T> cls, Object... items) {
		List<Object> list = new ArrayList<Object>();
		if (items != null) {
			for (Object item : items) {
				if (item instanceof Object[]) {
					list.addAll(Arrays.asList((Object[])item));
				} else if (item instanceof Collection) {
					list.addAll((Collection<?>)item);
				} else {
					list.add(item);
				}
			}
		}
		T[] array = (T[])Array.newInstance(cls, list.size());
		for (int i = 0; i < array.length; i++) {
			array[i] = cls.cast(list.get(i));
		}
		return array;
	}

	/**
	 * an array of the class holding the value count times
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] repeat(Class<T> cls, int count, T value) {
		T[] array = (T[])Array.newInstance(cls, Math.max(0, count));
		Arrays.fill(array, value);
		return array;
	}
}
