package com.melrivex.common.basic.exception;

/**
 * system exception with a ready message text<br>
 * Replacement of the maker's library, written for this project.
 */
public class PlainSystemException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public PlainSystemException(String message) {
		super(message);
	}

	public PlainSystemException(String message, Throwable cause) {
		super(message, cause);
	}
}
