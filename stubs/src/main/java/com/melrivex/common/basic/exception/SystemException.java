package com.melrivex.common.basic.exception;

/**
 * system exception with a message code and arguments<br>
 * Replacement of the maker's library, written for this project.
 */
public class SystemException extends BaseException {
	private static final long serialVersionUID = 1L;

	public SystemException(String code, Object... args) {
		super(code, args);
	}

	public SystemException(String code, Throwable cause, Object... args) {
		super(code, cause, args);
	}
}
