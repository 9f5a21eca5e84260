package com.melrivex.common.basic.exception;

import com.melrivex.common.basic.util.StringUtil;

/**
 * exception with a message code and arguments; its message is the text registered for the code,
 * ${n} filled from the n-th argument<br>
 * Replacement of the maker's library, written for this project.
 */
public abstract class BaseException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	static MessageLoader messageLoader = new DefaultMessageLoader();
	private final String code;
	private final Object[] args;

	public BaseException(String code, Object... args) {
		this(code, null, args);
	}

	public BaseException(String code, Throwable cause, Object... args) {
		super(code, cause);
		this.code = code;
		this.args = args == null ? new Object[0] : args;
	}

	public String getCode() {
		return code;
	}

	public Object[] getArgs() {
		return args;
	}

	@Override
	public String getMessage() {
		String text = messageLoader.load(code);
		if (text == null) {
			return code;
		}
		return StringUtil.formatByIndex(text, args);
	}
}
