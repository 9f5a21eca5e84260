/*
 * Writes thread lifecycle events at debug level to the logger named Qs.Monitor.Thread, so they
 * appear only when debug is enabled for that logger.
 */
package com.melrivex.quicksilver.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QsLogger {
	public static final Logger threadLogger = LoggerFactory.getLogger("Qs.Monitor.Thread");
	
	public static void logInitialize() {
		threadLogger.debug("init");
	}
	
	public static void logThreadStart() {
		threadLogger.debug("start");
	}
	
	public static void logThreadMessage(String message, Object... args) {
		threadLogger.debug(message, args);
	}
	
	public static void logThreadStop() {
		threadLogger.debug("stop");
	}
}
