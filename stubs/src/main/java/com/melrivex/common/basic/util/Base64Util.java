package com.melrivex.common.basic.util;

import java.util.Base64;

/**
 * Base64 encoding and decoding<br>
 * Replacement of the maker's library, written for this project.
 */
public class Base64Util {
	/**
	 * decodes Base64 text, line breaks and blanks ignored
	 */
	public static byte[] decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
