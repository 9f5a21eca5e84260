package com.melrivex.common.basic.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * string helpers<br>
 * Replacement of the maker's library, written for this project.
 */
public class StringUtil {
	private static final Pattern INDEX_PLACEHOLDER = Pattern.compile("\\$\\{(\\d+)\\}");
	private static final Pattern KEY_PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	/**
	 * whether the string is null or of length 0
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * whether the object is null or its text is of length 0
	 */
	public static boolean isEmpty(Object o) {
		return o == null || o.toString().length() == 0;
	}

	/**
	 * the character repeated count times
	 */
	public static String repeat(char c, int count) {
		return count <= 0 ? "" : String.valueOf(c).repeat(count);
	}

	/**
	 * the text repeated count times
	 */
	public static String repeat(String text, int count) {
		return count <= 0 || text == null ? "" : text.repeat(count);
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

	/**
	 * the pattern with each ${key} replaced by the map's value of the key; a placeholder whose key
	 * is not in the map stays
	 */
	public static String formatByKey(String pattern, Map<String, String> values) {
		if (pattern == null) {
			return null;
		}
		Matcher m = KEY_PLACEHOLDER.matcher(pattern);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String key = m.group(1);
			String value = values != null && values.containsKey(key) ? String.valueOf(values.get(key)) : m.group();
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * the text with every occurrence of target replaced (no regular expression); null stays null
	 */
	public static String replace(String text, String target, String replacement) {
		if (text == null || isEmpty(target)) {
			return text;
		}
		return text.replace(target, replacement == null ? "" : replacement);
	}

	/**
	 * the string cut to at most maxLength characters; null stays null, and a maxLength of 0 or less
	 * (the size of an unsized field, such as a text column) leaves the string whole
	 */
	public static String trunc(String s, int maxLength) {
		if (s == null || maxLength <= 0 || s.length() <= maxLength) {
			return s;
		}
		return s.substring(0, Math.max(0, maxLength));
	}

	/**
	 * the parts of the text between the separators (taken literally, not as a regular expression),
	 * empty parts kept; an empty array for null or empty text
	 */
	public static String[] split(String text, String separator) {
		if (isEmpty(text)) {
			return new String[0];
		}
		if (isEmpty(separator)) {
			return new String[] { text };
		}
		List<String> list = new ArrayList<String>();
		int start = 0;
		int index;
		while ((index = text.indexOf(separator, start)) >= 0) {
			list.add(text.substring(start, index));
			start = index + separator.length();
		}
		list.add(text.substring(start));
		return list.toArray(new String[list.size()]);
	}

	/**
	 * the UUIDs separated by the separator in the text; blank parts are skipped
	 */
	public static UUID[] splitUuid(String text, String separator) {
		List<UUID> list = new ArrayList<UUID>();
		for (String part : split(text, separator)) {
			if (!part.trim().isEmpty()) {
				list.add(UUID.fromString(part.trim()));
			}
		}
		return list.toArray(new UUID[list.size()]);
	}

	/**
	 * the first of the strings that is not empty; the last one (e.g. the default "") if all are
	 */
	public static String coalesce(String... values) {
		if (values == null || values.length == 0) {
			return null;
		}
		for (String value : values) {
			if (!isEmpty(value)) {
				return value;
			}
		}
		return values[values.length - 1];
	}

	/**
	 * the items joined by ","
	 */
	public static String join(Object[] items) {
		return join(items, ",");
	}

	/**
	 * the items joined by ","
	 */
	public static String join(Collection<?> items) {
		return join(items, ",");
	}

	/**
	 * the items joined by the separator; a null item gives "null"
	 */
	public static String join(Object[] items, String separator) {
		return join(items, separator, null, null);
	}

	/**
	 * the items joined by the separator; a null item gives "null"
	 */
	public static String join(Collection<?> items, String separator) {
		return items == null ? "" : join(items.toArray(), separator);
	}

	/**
	 * the items joined by the separator, each enclosed in the quote (a quote inside an item
	 * doubled); a null item gives nullText, or "null" if nullText is null
	 */
	public static String join(Object[] items, String separator, String nullText, String quote) {
		if (items == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			if (items[i] == null) {
				sb.append(nullText == null ? "null" : nullText);
			} else if (isEmpty(quote)) {
				sb.append(items[i]);
			} else {
				sb.append(quote).append(replace(items[i].toString(), quote, quote + quote)).append(quote);
			}
		}
		return sb.toString();
	}

	/**
	 * the text repeated count times, joined by ",", such as "?,?,?"
	 */
	public static String join(String text, int count) {
		return join(text, count, ",");
	}

	/**
	 * the text repeated count times, joined by the separator
	 */
	public static String join(String text, int count, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(text);
		}
		return sb.toString();
	}

	/**
	 * the text made safe inside a quoted SQL literal: quotes and backslashes doubled
	 */
	public static String escapeSql(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * the text with the HTML special characters (&amp; &lt; &gt; " ') written as entities
	 */
	public static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * the text with the entities that escapeHtml writes (and &amp;nbsp; and numeric entities) turned
	 * back into characters
	 */
	public static String unescapeHtml(String text) {
		if (text == null || text.indexOf('&') < 0) {
			return text;
		}
		Matcher m = Pattern.compile("&(#[xX]?[0-9a-fA-F]+|[a-zA-Z]+);").matcher(text);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String entity = m.group(1);
			String value;
			if (entity.startsWith("#x") || entity.startsWith("#X")) {
				value = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
			} else if (entity.startsWith("#")) {
				value = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
			} else {
				switch (entity) {
				case "amp":
					value = "&";
					break;
				case "lt":
					value = "<";
					break;
				case "gt":
					value = ">";
					break;
				case "quot":
					value = "\"";
					break;
				case "apos":
					value = "'";
					break;
				case "nbsp":
					value = "\u00a0";
					break;
				default:
					value = m.group();
				}
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * the text made safe inside a quoted JavaScript string literal
	 */
	public static String escapeJs(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\\\");
				break;
			case '\'':
				sb.append("\\'");
				break;
			case '"':
				sb.append("\\\"");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '<':
				sb.append("\\u003c");
				break;
			case '>':
				sb.append("\\u003e");
				break;
			case '\u2028':
				sb.append("\\u2028");
				break;
			case '\u2029':
				sb.append("\\u2029");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * the text percent-encoded as JavaScript's encodeURIComponent does (UTF-8)
	 */
	public static String encodeURIComponent(String text) {
		if (text == null) {
			return null;
		}
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("%21", "!")
			    .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
