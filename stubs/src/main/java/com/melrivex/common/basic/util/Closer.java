package com.melrivex.common.basic.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * quiet closing of streams, readers, writers, connections and statements<br>
 * Replacement of the maker's library, written for this project.
 */
public class Closer {
	private static final Logger logger = LoggerFactory.getLogger(Closer.class);

	/**
	 * closes each of the objects in order; nulls are skipped, and a failure is logged and does not
	 * stop the others
	 */
	public static void close(AutoCloseable... items) {
		if (items == null) {
			return;
		}
		for (AutoCloseable item : items) {
			if (item != null) {
				try {
					item.close();
				} catch (Exception e) {
					logger.warn("failed to close {}", item, e);
				}
			}
		}
	}
}
