package com.melrivex.common.basic.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * set helpers; the sets returned are new modifiable LinkedHashSets (insertion order kept)<br>
 * Replacement of the maker's library, written for this project.
 */
public class SetUtil {
	/**
	 * a set of the items
	 */
	@SafeVarargs
	public static <T> Set<T> toSet(T... items) {
		return items == null ? new LinkedHashSet<T>() : new LinkedHashSet<T>(Arrays.asList(items));
	}

	/**
	 * a set of the items of the collection
	 */
	public static <T> Set<T> toSet(Collection<? extends T> items) {
		return items == null ? new LinkedHashSet<T>() : new LinkedHashSet<T>(items);
	}

	/**
	 * the items of the first set that are not in the second
	 */
	public static <T> Set<T> subtract(Set<T> first, Set<? extends T> second) {
		Set<T> result = new LinkedHashSet<T>(first);
		if (second != null) {
			result.removeAll(second);
		}
		return result;
	}

	/**
	 * whether the sets have an item in common
	 */
	public static boolean hasIntersection(Set<?> first, Set<?> second) {
		if (first == null || second == null) {
			return false;
		}
		for (Object item : first) {
			if (second.contains(item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * adds the items of the array to the set
	 */
	@SafeVarargs
	public static <T> void addAll(Set<T> set, T... items) {
		if (items != null) {
			set.addAll(Arrays.asList(items));
		}
	}
}
