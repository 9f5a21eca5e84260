/*
 * Builds a user-facing failure message: a QuitException's own message, or else the localized text
 * for prefixKey, followed by a localized hint to view the log.
 */
package com.melrivex.quicksilver.toolset.common.util;

import com.melrivex.quicksilver.toolset.pack.common.exception.QuitException;

/**
 * 异常工具类
 */
public class ExceptionUtil {
	public static String getResultMessage(Throwable t, String prefixKey) {
		String message;
		if (t instanceof QuitException) {
			message = t.getMessage();
			t = t.getCause();
		} else {
			message = I18nUtil.getText(prefixKey);
		}
		message = message + "\n" + I18nUtil.getText("Ets.I18n.Public.ViewErrorInLog");
		return message;
	}
}
