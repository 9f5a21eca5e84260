package com.melrivex.common.advanced.db.monitor;

import com.melrivex.common.advanced.type.ExecutionListener;

/**
 * the listener told of each statement the executor runs and of its time<br>
 * Replacement of the maker's library, written for this project.
 */
public class SqlListenerHome {
	private static volatile ExecutionListener<SqlInfo> listener = null;

	/**
	 * sets the listener (null for none)
	 */
	public static void setListener(ExecutionListener<SqlInfo> listener) {
		SqlListenerHome.listener = listener;
	}

	/**
	 * the listener, null if none
	 */
	public static ExecutionListener<SqlInfo> getListener() {
		return listener;
	}
}
