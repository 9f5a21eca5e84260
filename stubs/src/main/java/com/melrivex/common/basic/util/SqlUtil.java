package com.melrivex.common.basic.util;

import com.melrivex.common.basic.type.ParamSql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SQL helpers: joining conditions, parameter markers, splitting scripts into statements<br>
 * Replacement of the maker's library, written for this project.
 */
public class SqlUtil {
	/**
	 * "(?,?,...)" with count markers
	 */
	public static String ask(int count) {
		return "(" + StringUtil.join("?", count, ",") + ")";
	}

	/**
	 * the conditions joined by "and" (see join(List, String, boolean))
	 */
	public static ParamSql join(ParamSql... items) {
		return join(items == null ? null : Arrays.asList(items), "and", true);
	}

	/**
	 * the conditions joined by the operator, such as "and" or "or"
	 */
	public static ParamSql join(ParamSql[] items, String operator) {
		return join(items == null ? null : Arrays.asList(items), operator, true);
	}

	/**
	 * the conditions joined by "and"
	 */
	public static ParamSql join(List<ParamSql> items) {
		return join(items, "and", true);
	}

	/**
	 * the conditions joined by the operator, such as "and" or "or"
	 */
	public static ParamSql join(List<ParamSql> items, String operator) {
		return join(items, operator, true);
	}

	/**
	 * the conditions joined by the operator, their parameters one after another; null and blank
	 * conditions are left out; a single condition is returned as it is; none gives an empty
	 * ParamSql; with bracketed, each condition is put in parentheses when there are several
	 */
	public static ParamSql join(List<ParamSql> items, String operator, boolean bracketed) {
		List<ParamSql> list = new ArrayList<ParamSql>();
		if (items != null) {
			for (ParamSql item : items) {
				if (!ParamSql.isEmpty(item)) {
					list.add(item);
				}
			}
		}
		if (list.isEmpty()) {
			return new ParamSql();
		}
		if (list.size() == 1) {
			return list.get(0);
		}
		ParamSql result = new ParamSql();
		String op = " " + operator.trim() + " ";
		for (int i = 0; i < list.size(); i++) {
			ParamSql item = list.get(i);
			String sql = bracketed ? "(" + item.getSql() + ")" : item.getSql();
			result.add(i == 0 ? sql : op + sql).addParameters(item.getParameterArray());
		}
		return result;
	}

	/**
	 * the statements of an SQL script, split at ";" outside quoted text and comments, trimmed;
	 * statements holding only comments or blanks are left out
	 */
	public static String[] splitStatements(String script) {
		List<String> list = new ArrayList<String>();
		if (script == null) {
			return new String[0];
		}
		StringBuilder sb = new StringBuilder();
		boolean hasCode = false;
		int n = script.length();
		int i = 0;
		while (i < n) {
			char c = script.charAt(i);
			if (c == '\'' || c == '"' || c == '`') {
				int j = i + 1;
				while (j < n) {
					char d = script.charAt(j);
					if (d == '\\' && c != '`') {
						j += 2;
						continue;
					}
					if (d == c) {
						if (j + 1 < n && script.charAt(j + 1) == c) {
							j += 2;
							continue;
						}
						break;
					}
					j++;
				}
				j = Math.min(j + 1, n);
				sb.append(script, i, j);
				hasCode = true;
				i = j;
			} else if (c == '-' && i + 1 < n && script.charAt(i + 1) == '-' || c == '#') {
				int j = script.indexOf('\n', i);
				j = j < 0 ? n : j;
				sb.append(script, i, j);
				i = j;
			} else if (c == '/' && i + 1 < n && script.charAt(i + 1) == '*') {
				int j = script.indexOf("*/", i + 2);
				j = j < 0 ? n : j + 2;
				sb.append(script, i, j);
				i = j;
			} else if (c == ';') {
				if (hasCode) {
					list.add(sb.toString().trim());
				}
				sb.setLength(0);
				hasCode = false;
				i++;
			} else {
				if (!Character.isWhitespace(c)) {
					hasCode = true;
				}
				sb.append(c);
				i++;
			}
		}
		if (hasCode) {
			list.add(sb.toString().trim());
		}
		return list.toArray(new String[list.size()]);
	}
}
