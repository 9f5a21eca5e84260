package com.melrivex.common.advanced.type;

/**
 * listener that does nothing, for programs that need no execution monitoring<br>
 * Replacement of the maker's library, written for this project.
 */
public class DummyExecutionListener<T extends ExecutionInfo> implements ExecutionListener<T> {
	/**
	 * always 0
	 */
	@Override
	public long onBegin(T info) {
		return 0;
	}

	/**
	 * does nothing
	 */
	@Override
	public void onSuccess(long serial) {
	}

	/**
	 * does nothing
	 */
	@Override
	public void onError(long serial, Throwable e) {
	}
}
