package com.melrivex.common.basic.exception;

/**
 * wraps an exception with the name of the object (such as an entity) it concerns; the message is
 * the cause's message<br>
 * Replacement of the maker's library, written for this project.
 */
public class NamedException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final String name;

	public NamedException(String name, Throwable cause) {
		super(cause == null ? name : cause.getMessage(), cause);
		this.name = name;
	}

	/**
	 * name of the object that the exception concerns
	 */
	public String getName() {
		return name;
	}
}
