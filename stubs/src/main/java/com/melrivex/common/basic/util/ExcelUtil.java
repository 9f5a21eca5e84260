package com.melrivex.common.basic.util;

/**
 * Excel helpers<br>
 * Replacement of the maker's library, written for this project.
 */
public class ExcelUtil {
	/** the longest sheet name Excel takes */
	private static final int MAX_SHEET_NAME_LENGTH = 31;

	/**
	 * the name made fit for an Excel sheet: the characters Excel refuses ( \ / ? * [ ] : ) and
	 * apostrophes at either end removed, cut to 31 characters; "Sheet1" if nothing is left
	 */
	public static String removeUnsupportedCharactersForSheetName(String name) {
		String s = name == null ? "" : name.replaceAll("[\\\\/?*\\[\\]:]", "");
		s = s.replaceAll("^'+|'+$", "");
		if (s.length() > MAX_SHEET_NAME_LENGTH) {
			s = s.substring(0, MAX_SHEET_NAME_LENGTH);
		}
		s = s.replaceAll("'+$", "");
		return s.trim().isEmpty() ? "Sheet1" : s;
	}
}
