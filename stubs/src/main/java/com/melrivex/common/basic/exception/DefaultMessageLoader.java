package com.melrivex.common.basic.exception;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * message loader of the texts that the code registers with addMessages; the basic library's own
 * texts (BasicExceptionCode) are registered when this class is loaded<br>
 * Replacement of the maker's library, written for this project.
 */
public class DefaultMessageLoader implements MessageLoader {
	private static final Map<String, String> messages = new ConcurrentHashMap<String, String>();

	static {
		try {
			// the codes are compile-time constants, so using them does not load the class
			Class.forName("com.melrivex.common.basic.constant.BasicExceptionCode");
		} catch (ClassNotFoundException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * registers message texts by exception code
	 */
	public static void addMessages(Map<String, String> map) {
		messages.putAll(map);
	}

	public String load(String code) {
		return code == null ? null : messages.get(code);
	}
}
