package com.melrivex.common.basic.lang;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * runs work in a new daemon thread of the given name; a failure is logged<br>
 * Replacement of the maker's library, written for this project.
 */
public class AsyncRunner {
	private static final Logger logger = LoggerFactory.getLogger(AsyncRunner.class);

	/**
	 * starts the runnable in a new daemon thread named name and returns the thread
	 */
	public static Thread run(String name, Runnable runnable) {
		Thread thread = new Thread(() -> {
			try {
				runnable.run();
			} catch (Throwable t) {
				logger.error("asynchronous task '{}' failed", name, t);
			}
		}, name);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}
}
