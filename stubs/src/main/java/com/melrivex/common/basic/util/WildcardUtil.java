package com.melrivex.common.basic.util;

import java.util.regex.Pattern;

/**
 * wildcard patterns: "*" stands for any characters, "?" for one character<br>
 * Replacement of the maker's library, written for this project.
 */
public class WildcardUtil {
	/**
	 * whether the text holds a wildcard character ("*" or "?")
	 */
	public static boolean hasWildcardCharacter(String text) {
		return text != null && (text.indexOf('*') >= 0 || text.indexOf('?') >= 0);
	}

	/**
	 * the regular expression matching what the wildcard pattern matches (whole text)
	 */
	public static String toRegex(String pattern) {
		StringBuilder sb = new StringBuilder();
		StringBuilder literal = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			if (c == '*' || c == '?') {
				if (literal.length() > 0) {
					sb.append(Pattern.quote(literal.toString()));
					literal.setLength(0);
				}
				sb.append(c == '*' ? ".*" : ".");
			} else {
				literal.append(c);
			}
		}
		if (literal.length() > 0) {
			sb.append(Pattern.quote(literal.toString()));
		}
		return sb.toString();
	}
}
