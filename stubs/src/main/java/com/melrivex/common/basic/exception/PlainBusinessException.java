package com.melrivex.common.basic.exception;

/**
 * business exception with a ready message text<br>
 * Replacement of the maker's library, written for this project.
 */
public class PlainBusinessException extends RuntimeException implements IBusinessException {
	private static final long serialVersionUID = 1L;

	public PlainBusinessException(String message) {
		super(message);
	}

	public PlainBusinessException(String message, Throwable cause) {
		super(message, cause);
	}
}
