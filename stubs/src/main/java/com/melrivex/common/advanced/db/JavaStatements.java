package com.melrivex.common.advanced.db;

import com.melrivex.jeedsql.exception.GrammarException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * recognises and runs the statements of the form "java name(args)": reads the name and the literal
 * arguments and hands them to the JavaStatementHandler that supports the name<br>
 * Replacement of the maker's library, written for this project.
 */
public class JavaStatements {
	private static final Pattern STATEMENT = Pattern.compile("^\\s*java\\s+([A-Za-z_][A-Za-z0-9_]*)\\s*\\((.*)\\)\\s*;?\\s*$",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	private static volatile List<JavaStatementHandler> handlers = null;

	/**
	 * whether the statement is a java statement
	 */
	public static boolean isJavaStatement(String sql) {
		return sql != null && STATEMENT.matcher(sql).matches();
	}

	/**
	 * runs the java statement on the connection; extra arguments given to the executor follow the
	 * literal ones
	 */
	public static void execute(Connection cn, String sql, Object... extraArgs) throws SQLException {
		Matcher m = STATEMENT.matcher(sql);
		if (!m.matches()) {
			throw new GrammarException("Not a java statement", sql);
		}
		String name = m.group(1);
		List<Object> args = parseArguments(m.group(2), sql);
		if (extraArgs != null) {
			for (Object arg : extraArgs) {
				args.add(arg);
			}
		}
		for (JavaStatementHandler handler : getHandlers()) {
			if (handler.supports(name)) {
				handler.execute(cn, name, args.toArray());
				return;
			}
		}
		throw new GrammarException("Unknown java statement " + name, sql);
	}

	private static List<JavaStatementHandler> getHandlers() {
		List<JavaStatementHandler> list = handlers;
		if (list == null) {
			list = new ArrayList<JavaStatementHandler>();
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null) {
				loader = JavaStatements.class.getClassLoader();
			}
			for (JavaStatementHandler handler : ServiceLoader.load(JavaStatementHandler.class, loader)) {
				list.add(handler);
			}
			if (list.isEmpty() && loader != JavaStatements.class.getClassLoader()) {
				for (JavaStatementHandler handler : ServiceLoader.load(JavaStatementHandler.class,
						JavaStatements.class.getClassLoader())) {
					list.add(handler);
				}
			}
			if (!list.isEmpty()) {
				handlers = list;
			}
		}
		return list;
	}

	/**
	 * the literals of an argument list: 'text' ('' for a quote), numbers, true, false, null
	 */
	static List<Object> parseArguments(String text, String sql) {
		List<Object> args = new ArrayList<Object>();
		int i = 0;
		int n = text.length();
		i = skipBlanks(text, i);
		if (i >= n) {
			return args;
		}
		while (true) {
			i = skipBlanks(text, i);
			if (i >= n) {
				throw new GrammarException("Missing argument", sql);
			}
			char c = text.charAt(i);
			if (c == '\'') {
				StringBuilder sb = new StringBuilder();
				i++;
				while (true) {
					if (i >= n) {
						throw new GrammarException("Unterminated text", sql);
					}
					char d = text.charAt(i);
					if (d == '\'') {
						if (i + 1 < n && text.charAt(i + 1) == '\'') {
							sb.append('\'');
							i += 2;
							continue;
						}
						i++;
						break;
					}
					if (d == '\\' && i + 1 < n && text.charAt(i + 1) == '\'') {
						sb.append('\'');
						i += 2;
						continue;
					}
					sb.append(d);
					i++;
				}
				args.add(sb.toString());
			} else {
				int start = i;
				while (i < n && text.charAt(i) != ',') {
					i++;
				}
				String word = text.substring(start, i).trim();
				if (word.equalsIgnoreCase("null")) {
					args.add(null);
				} else if (word.equalsIgnoreCase("true") || word.equalsIgnoreCase("false")) {
					args.add(Boolean.valueOf(word.toLowerCase()));
				} else {
					try {
						if (word.contains(".") || word.contains("e") || word.contains("E")) {
							args.add(Double.valueOf(word));
						} else {
							args.add(Long.valueOf(word));
						}
					} catch (NumberFormatException e) {
						throw new GrammarException("Bad argument " + word, sql);
					}
				}
			}
			i = skipBlanks(text, i);
			if (i >= n) {
				return args;
			}
			if (text.charAt(i) != ',') {
				throw new GrammarException("Comma expected", sql);
			}
			i++;
		}
	}

	private static int skipBlanks(String text, int i) {
		while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
			i++;
		}
		return i;
	}
}
