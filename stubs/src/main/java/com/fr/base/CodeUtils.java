package com.fr.base;

/**
 * Stand-in for the FineReport report server's text codec, which can't be had here: it decodes
 * what the FineReport client encodes, each non-ASCII character written as its hexadecimal code in
 * square brackets ("[4e2d][6587]"); FineReportFilter calls it by reflection on the request's
 * parameter values.<br>
 * Replacement of an outside library, written for this project.
 */
public class CodeUtils {

	private CodeUtils() {
	}

	/**
	 * the text with every "[hhhh]" (one to four hexadecimal digits) replaced by that character;
	 * other text, and brackets that hold no such code, unchanged
	 */
	public static String cjkDecode(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			int end = text.charAt(i) == '[' ? text.indexOf(']', i) : -1;
			String code = end > i + 1 && end - i - 1 <= 4 ? text.substring(i + 1, end) : null;
			if (code != null && code.matches("[0-9a-fA-F]+")) {
				sb.append((char) Integer.parseInt(code, 16));
				i = end + 1;
			} else {
				sb.append(text.charAt(i));
				i++;
			}
		}
		return sb.toString();
	}
}
