package com.melrivex.common.basic.util;

/**
 * hexadecimal text of bytes<br>
 * Replacement of the maker's library, written for this project.
 */
public class HexUtil {
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * the bytes as lower-case hex digits, two per byte
	 */
	public static String toHexString(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
		}
		return new String(chars);
	}
}
