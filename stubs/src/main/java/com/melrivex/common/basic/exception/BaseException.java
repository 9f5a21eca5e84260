package com.melrivex.common.basic.exception;

/**
 * exception with a message code and arguments; its message is the text registered for the code,
 * ${n} filled from the n-th argument<br>
 * Replacement of the maker's library, written for this project.
 */
public abstract class BaseException extends ParametermizedException {
	private static final long serialVersionUID = 1L;

	public BaseException(String code, Object... args) {
		super(code, null, args);
	}

	public BaseException(String code, Throwable cause, Object... args) {
		super(code, cause, args);
	}
}
