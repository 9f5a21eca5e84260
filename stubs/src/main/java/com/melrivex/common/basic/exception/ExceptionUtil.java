package com.melrivex.common.basic.exception;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

/**
 * exception helpers, and the message loader that coded exceptions take their texts from<br>
 * Replacement of the maker's library, written for this project.
 */
public class ExceptionUtil {
	private static final MessageLoader defaultLoader = new DefaultMessageLoader();
	private static volatile MessageLoader messageLoader = defaultLoader;

	/**
	 * replaces the loader that gives coded exceptions their message texts; null restores the
	 * default loader (texts registered with DefaultMessageLoader.addMessages)
	 */
	public static void setMessageLoader(MessageLoader loader) {
		messageLoader = loader == null ? defaultLoader : loader;
	}

	/**
	 * message text of the code from the current loader; texts registered with
	 * DefaultMessageLoader.addMessages answer when the loader has none
	 */
	static String loadMessage(String code) {
		MessageLoader loader = messageLoader;
		String text = loader.load(code);
		if (text == null && loader != defaultLoader) {
			text = defaultLoader.load(code);
		}
		return text;
	}

	/**
	 * the throwable itself if unchecked, otherwise wrapped in a WrapperException; the target of an
	 * InvocationTargetException is unwrapped first
	 */
	public static RuntimeException getRuntimeException(Throwable e) {
		if (e instanceof InvocationTargetException && e.getCause() != null) {
			e = e.getCause();
		}
		if (e instanceof RuntimeException) {
			return (RuntimeException)e;
		}
		if (e instanceof Error) {
			throw (Error)e;
		}
		if (e instanceof InterruptedException) {
			Thread.currentThread().interrupt();
		}
		return new WrapperException(e);
	}

	/**
	 * message of the throwable (null for null or an exception without message)
	 */
	public static String getMessage(Throwable e) {
		return e == null ? null : e.getMessage();
	}

	/**
	 * message of the innermost cause
	 */
	public static String getRootMessage(Throwable e) {
		Throwable t = e;
		while (t != null && t.getCause() != null && t.getCause() != t) {
			t = t.getCause();
		}
		return getMessage(t);
	}

	/**
	 * printed stack trace of the throwable with its causes
	 */
	public static String getStackTrace(Throwable e) {
		if (e == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		try (PrintWriter pw = new PrintWriter(sw)) {
			e.printStackTrace(pw);
		}
		return sw.toString();
	}
}
