package com.melrivex.common.basic.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * list helpers; the lists returned are new modifiable ArrayLists<br>
 * Replacement of the maker's library, written for this project.
 */
public class ListUtil {
	/**
	 * a list of the items
	 */
	@SafeVarargs
	public static <T> List<T> toList(T... items) {
		return items == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(items));
	}

	/**
	 * a list of the items of the collection
	 */
	public static <T> List<T> toList(Collection<? extends T> items) {
		return items == null ? new ArrayList<T>() : new ArrayList<T>(items);
	}

	/**
	 * a list of the items of the enumeration
	 */
	public static <T> List<T> toList(Enumeration<T> items) {
		return items == null ? new ArrayList<T>() : Collections.list(items);
	}

	/**
	 * a list of Objects holding the items
	 */
	public static List<Object> toObjectList(Object[] items) {
		return items == null ? new ArrayList<Object>() : new ArrayList<Object>(Arrays.asList(items));
	}

	/**
	 * a copy of the list
	 */
	public static <T> List<T> clone(List<T> list) {
		return list == null ? null : new ArrayList<T>(list);
	}

	/**
	 * a new list with the items of the lists one after another
	 */
	@SafeVarargs
	public static <T> List<T> join(List<? extends T>... lists) {
		List<T> result = new ArrayList<T>();
		for (List<? extends T> list : lists) {
			if (list != null) {
				result.addAll(list);
			}
		}
		return result;
	}

	/**
	 * adds the items to the list; an item that is an object array or an Iterable (a collection)
	 * adds its elements instead of itself
	 */
	@SuppressWarnings("unchecked")
	public static void addAll(List<?> list, Object... items) {
		List<Object> target = (List<Object>)list;
		if (items == null) {
			target.add(null);
			return;
		}
		for (Object item : items) {
			if (item instanceof Object[]) {
				target.addAll(Arrays.asList((Object[])item));
			} else if (item instanceof Iterable) {
				for (Object o : (Iterable<?>)item) {
					target.add(o);
				}
			} else {
				target.add(item);
			}
		}
	}
}
