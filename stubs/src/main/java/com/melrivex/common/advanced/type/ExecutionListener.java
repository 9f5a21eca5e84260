package com.melrivex.common.advanced.type;

/**
 * listener told when an execution begins and how it ends<br>
 * Replacement of the maker's library, written for this project.
 */
public interface ExecutionListener<T extends ExecutionInfo> {
	/**
	 * called before the execution; the serial returned is passed to exactly one of onSuccess or
	 * onError
	 */
	long onBegin(T info);

	/**
	 * called after the execution ended normally
	 */
	void onSuccess(long serial);

	/**
	 * called after the execution threw
	 */
	void onError(long serial, Throwable e);
}
