package com.melrivex.common.basic.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 encoding and decoding (text in UTF-8)<br>
 * Replacement of the maker's library, written for this project.
 */
public class Base64Util {
	/**
	 * decodes Base64 text, line breaks and blanks ignored
	 */
	public static byte[] decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}

	/**
	 * decodes Base64 text into the UTF-8 text it encodes; null stays null
	 */
	public static String decodeToString(String text) {
		return text == null ? null : new String(decode(text), StandardCharsets.UTF_8);
	}

	/**
	 * the Base64 text of the bytes, on one line; null stays null
	 */
	public static String encode(byte[] bytes) {
		return bytes == null ? null : Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * the Base64 text of the text's UTF-8 bytes, on one line; null stays null
	 */
	public static String encode(String text) {
		return text == null ? null : encode(text.getBytes(StandardCharsets.UTF_8));
	}
}
