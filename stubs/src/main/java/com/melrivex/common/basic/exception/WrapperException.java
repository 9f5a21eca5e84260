package com.melrivex.common.basic.exception;

/**
 * unchecked wrapper of a checked exception; the message is the cause's message<br>
 * Replacement of the maker's library, written for this project.
 */
public class WrapperException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WrapperException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
