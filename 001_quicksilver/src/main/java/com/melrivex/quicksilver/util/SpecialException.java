/*
 * Its constructors pass the message id, optional cause and message parameters straight to
 * BusinessException. Subclasses add only the page JSON.
 */
package com.melrivex.quicksilver.util;

import com.melrivex.common.basic.exception.BusinessException;

import org.json.JSONObject;

/**
 * 带有自定义页面的异常信息。<br>
 * 此类的派生类，实现 {@link #getPageJson()} 方法，
 * 当异常发生时，Qs在页面上显示此异常的自定义页面（而不是显示默认的异常页面）。
 */
public abstract class SpecialException extends BusinessException {

	private static final long serialVersionUID = 1L;

	public SpecialException(String messageId, Object... messageParams) {
		super(messageId, messageParams);
	}

	public SpecialException(String messageId, Throwable cause, Object... messageParams) {
		super(messageId, cause, messageParams);
	}

	public abstract JSONObject getPageJson();

}
