package com.melrivex.common.basic.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * string helpers<br>
 * Replacement of the maker's library, written for this project.
 */
public class StringUtil {
	private static final Pattern INDEX_PLACEHOLDER = Pattern.compile("\\$\\{(\\d+)\\}");

	/**
	 * whether the string is null or of length 0
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * the character repeated count times
	 */
	public static String repeat(char c, int count) {
		return count <= 0 ? "" : String.valueOf(c).repeat(count);
	}

	/**
	 * the string padded with blanks on the right to the length
	 */
	public static String padRight(String s, int length) {
		return s.length() >= length ? s : s + repeat(' ', length - s.length());
	}

	/**
	 * the pattern with each ${n} replaced by the n-th argument; a placeholder with no argument stays
	 */
	public static String formatByIndex(String pattern, Object... args) {
		Matcher m = INDEX_PLACEHOLDER.matcher(pattern);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			int index = Integer.parseInt(m.group(1));
			String value = args != null && index < args.length ? String.valueOf(args[index]) : m.group();
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
