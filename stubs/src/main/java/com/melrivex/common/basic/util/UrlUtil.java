package com.melrivex.common.basic.util;

/**
 * URL helpers<br>
 * Replacement of the maker's library, written for this project.
 */
public class UrlUtil {
	/**
	 * the URL without blanks around it and without "/" at its end, so that a path can be appended
	 * after a "/"; null stays null
	 */
	public static String trim(String url) {
		if (url == null) {
			return null;
		}
		String s = url.trim();
		while (s.endsWith("/") && !s.endsWith("://")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}
}
