package com.melrivex.common.basic.exception;

import com.melrivex.common.basic.util.StringUtil;

/**
 * exception with a message code and arguments; its message is the text that the message loader
 * (see ExceptionUtil.setMessageLoader) gives for the code, ${n} filled from the n-th argument<br>
 * Replacement of the maker's library, written for this project.
 */
public abstract class ParametermizedException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final String code;
	private final Object[] args;

	public ParametermizedException(String code, Throwable cause, Object... args) {
		super(code, cause);
		this.code = code;
		this.args = args == null ? new Object[0] : args;
	}

	/**
	 * message code of the exception
	 */
	public String getCode() {
		return code;
	}

	/**
	 * arguments that fill the ${n} placeholders of the message text
	 */
	public Object[] getArgs() {
		return args;
	}

	/**
	 * the text registered for the code with its placeholders filled; the code itself if no text
	 */
	@Override
	public String getMessage() {
		String text = ExceptionUtil.loadMessage(code);
		if (text == null) {
			return code;
		}
		return StringUtil.formatByIndex(text, args);
	}
}
