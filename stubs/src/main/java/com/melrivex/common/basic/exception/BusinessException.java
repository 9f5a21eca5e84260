package com.melrivex.common.basic.exception;

/**
 * business exception with a message code and arguments<br>
 * Replacement of the maker's library, written for this project.
 */
public class BusinessException extends BaseException implements IBusinessException {
	private static final long serialVersionUID = 1L;

	public BusinessException(String code, Object... args) {
		super(code, args);
	}

	public BusinessException(String code, Throwable cause, Object... args) {
		super(code, cause, args);
	}
}
