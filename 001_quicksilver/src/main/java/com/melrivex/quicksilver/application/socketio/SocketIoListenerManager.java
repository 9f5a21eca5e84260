package com.melrivex.quicksilver.application.socketio;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the class to manage listener for each namespace.
 *
 */
public class SocketIoListenerManager {

	/**
	 * One listener per namespace, keyed the way the API servlet derives it: the sid up to its
	 * first '#'.
	 */
	private static Map<String, SocketIoListener> map = new HashMap<>();

	private SocketIoListenerManager() {
	}

	/**
	 * Returns the listener registered with the namespace, null if not registered.
	 *
	 * @param namespace the namespace to check with
	 * @return the listener registered with the namespace.
	 */
	public static SocketIoListener getListener(String namespace) {
		return map.get(namespace);
	}

	/**
	 * Registers the listener with the namespace.
	 *
	 * @param namespace the namespace to bind with
	 * @param listener  the listener to register
	 */
	public static void setListener(String namespace, SocketIoListener listener) {
		// Registering the same namespace again replaces the earlier listener.
		map.put(namespace, listener);
	}

	/**
	 * Unregisters the listener with the namespace.
	 *
	 * @param namespace the namespace to unbind with
	 * @return the listener unregistered.
	 */
	public static SocketIoListener removeListener(String namespace) {
		// Returns null if nothing was registered for the namespace.
		return map.remove(namespace);
	}
}
