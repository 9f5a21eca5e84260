package com.melrivex.jocket.util;

/**
 * failure of Jocket: deployment, start-up, sending or storage; unchecked, so that sends can be
 * made anywhere and callers that care catch it<br>
 * Replacement of the maker's library, written for this project.
 */
public class JocketException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * an exception with the message
	 */
	public JocketException(String message) {
		super(message);
	}

	/**
	 * an exception with the message and its cause
	 */
	public JocketException(String message, Throwable cause) {
		super(message, cause);
	}
}
