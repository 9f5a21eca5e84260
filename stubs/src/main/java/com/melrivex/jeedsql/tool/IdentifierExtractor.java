package com.melrivex.jeedsql.tool;

import com.melrivex.jeedsql.exception.GrammarException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * reads the names of fields that a where clause uses: identifiers that are neither keywords nor
 * function names, outside text literals; a name qualified by the table ("T.FName") counts as
 * "FName", one qualified by another alias does not count; inside a sub-query ("(select ...)") only
 * names qualified by the table count, the others being the sub-query's own<br>
 * Replacement of the maker's library, written for this project.
 */
public class IdentifierExtractor {
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("and", "or", "not", "in", "is", "null",
			"like", "between", "exists", "select", "from", "where", "case", "when", "then", "else", "end", "as", "on",
			"join", "inner", "left", "right", "outer", "cross", "asc", "desc", "true", "false", "distinct", "escape",
			"regexp", "rlike", "any", "all", "some", "union", "group", "by", "order", "having", "limit", "offset",
			"interval", "binary", "collate", "div", "mod", "xor", "unknown", "day", "month", "year", "hour", "minute",
			"second", "week", "quarter", "date", "time", "timestamp", "current_timestamp", "current_date"));

	/**
	 * the field names of the where clause, each once, in their order
	 */
	public static String[] extractWhereIdentifiers(String where, String table) {
		Set<String> result = new LinkedHashSet<String>();
		if (where == null) {
			return new String[0];
		}
		int n = where.length();
		int i = 0;
		// the depths of the open brackets, and of those that open a sub-query
		int depth = 0;
		java.util.Deque<Integer> subqueries = new java.util.ArrayDeque<Integer>();
		while (i < n) {
			char c = where.charAt(i);
			if (c == '(') {
				depth++;
				if (where.substring(i + 1).matches("(?is)\\s*select\\b.*")) {
					subqueries.push(depth);
				}
				i++;
			} else if (c == ')') {
				if (!subqueries.isEmpty() && subqueries.peek() == depth) {
					subqueries.pop();
				}
				depth--;
				i++;
			} else if (c == '\'' || c == '"') {
				int j = i + 1;
				while (j < n) {
					char d = where.charAt(j);
					if (d == '\\') {
						j += 2;
						continue;
					}
					if (d == c) {
						if (j + 1 < n && where.charAt(j + 1) == c) {
							j += 2;
							continue;
						}
						break;
					}
					j++;
				}
				if (j >= n) {
					throw new GrammarException("Unterminated text", where);
				}
				i = j + 1;
			} else if (c == '`') {
				int j = where.indexOf('`', i + 1);
				if (j < 0) {
					throw new GrammarException("Unterminated name", where);
				}
				add(result, where, where.substring(i + 1, j), i, j + 1, table, !subqueries.isEmpty());
				i = j + 1;
			} else if (Character.isLetter(c) || c == '_') {
				int j = i;
				while (j < n && (Character.isLetterOrDigit(where.charAt(j)) || where.charAt(j) == '_' || where.charAt(j) == '$')) {
					j++;
				}
				add(result, where, where.substring(i, j), i, j, table, !subqueries.isEmpty());
				i = j;
			} else if (Character.isDigit(c)) {
				int j = i;
				while (j < n && (Character.isLetterOrDigit(where.charAt(j)) || where.charAt(j) == '.')) {
					j++;
				}
				i = j;
			} else if (c == '$' && i + 1 < n && where.charAt(i + 1) == '{') {
				int j = where.indexOf('}', i);
				i = j < 0 ? n : j + 1;
			} else {
				i++;
			}
		}
		return result.toArray(new String[0]);
	}

	private static void add(Set<String> result, String where, String word, int start, int end, String table,
			boolean inSubquery) {
		int k = end;
		while (k < where.length() && Character.isWhitespace(where.charAt(k))) {
			k++;
		}
		if (k < where.length() && where.charAt(k) == '(') {
			return;
		}
		if (k < where.length() && where.charAt(k) == '.') {
			return;
		}
		int b = start - 1;
		if (b >= 0 && where.charAt(b) == '.') {
			int a = b - 1;
			while (a >= 0 && (Character.isLetterOrDigit(where.charAt(a)) || where.charAt(a) == '_' || where.charAt(a) == '`')) {
				a--;
			}
			String qualifier = where.substring(a + 1, b).replace("`", "");
			if (table == null || !qualifier.equalsIgnoreCase(table)) {
				return;
			}
		} else if (inSubquery) {
			return;
		}
		if (KEYWORDS.contains(word.toLowerCase())) {
			return;
		}
		result.add(word);
	}
}
