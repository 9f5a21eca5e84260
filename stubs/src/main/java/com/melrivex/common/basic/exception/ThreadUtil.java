package com.melrivex.common.basic.exception;

/**
 * thread helpers<br>
 * Replacement of the maker's library, written for this project.
 */
public class ThreadUtil {
	/**
	 * the current stack of the thread, one "\tat frame" line each
	 */
	public static String getStackTrace(Thread thread) {
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement element : thread.getStackTrace()) {
			sb.append("\tat ").append(element).append('\n');
		}
		return sb.toString();
	}
}
