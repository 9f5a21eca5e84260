/*
 * Holds one process-wide readiness flag, false until setReady changes it.
 */
package com.melrivex.quicksilver.application;

public class Application {
	private static boolean ready = false;

	public static boolean isReady() {
		return ready;
	}

	public static void setReady(boolean ready) {
		Application.ready = ready;
	}
}
