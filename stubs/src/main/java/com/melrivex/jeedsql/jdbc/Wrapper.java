package com.melrivex.jeedsql.jdbc;

import com.melrivex.common.advanced.db.JavaStatements;
import com.melrivex.jeedsql.dialect.DialectUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;

/**
 * wraps a connection so that its statements run "java name(args)" statements through their handler
 * (see JavaStatements) and, when asked, translate the portable SQL into the database's dialect.
 * The SQL of this project is MySQL's, which MariaDB runs as written, so the translation leaves a
 * statement as it is for the MySQL dialect.<br>
 * Replacement of the maker's library, written for this project.
 */
public class Wrapper {
	private static class ConnectionHandler implements InvocationHandler {
		private final Connection raw;
		private final boolean translateSql;
		private String dialect;

		ConnectionHandler(Connection raw, boolean translateSql) {
			this.raw = raw;
			this.translateSql = translateSql;
		}

		String translate(String sql) {
			if (!translateSql || sql == null) {
				return sql;
			}
			if (dialect == null) {
				dialect = DialectUtil.getDialectName(raw);
			}
			return Wrapper.translate(sql, dialect);
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (name.equals("unwrap") && args.length == 1 && ((Class<?>) args[0]).isInstance(proxy)) {
				return proxy;
			}
			if (name.equals("isWrapperFor") && args.length == 1 && ((Class<?>) args[0]).isInstance(proxy)) {
				return true;
			}
			if ((name.equals("prepareStatement") || name.equals("prepareCall") || name.equals("nativeSQL"))
					&& args != null && args.length > 0 && args[0] instanceof String) {
				args[0] = translate((String) args[0]);
			}
			Object result;
			try {
				result = method.invoke(raw, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			if (name.equals("createStatement") && result instanceof Statement) {
				return Proxy.newProxyInstance(Wrapper.class.getClassLoader(), new Class<?>[] { Statement.class },
						new StatementHandler((Connection) proxy, (Statement) result, this));
			}
			return result;
		}
	}

	private static class StatementHandler implements InvocationHandler {
		private final Connection connection;
		private final Statement raw;
		private final ConnectionHandler owner;

		StatementHandler(Connection connection, Statement raw, ConnectionHandler owner) {
			this.connection = connection;
			this.raw = raw;
			this.owner = owner;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (name.equals("getConnection")) {
				return connection;
			}
			if (name.startsWith("execute") && !name.equals("executeBatch") && !name.equals("executeLargeBatch") && args != null
					&& args.length > 0 && args[0] instanceof String) {
				String sql = (String) args[0];
				if (JavaStatements.isJavaStatement(sql)) {
					JavaStatements.execute(connection, sql);
					if (name.equals("execute")) {
						return false;
					}
					if (name.equals("executeLargeUpdate")) {
						return 0L;
					}
					return 0;
				}
				args[0] = owner.translate(sql);
			} else if (name.equals("addBatch") && args != null && args.length == 1 && args[0] instanceof String) {
				args[0] = owner.translate((String) args[0]);
			}
			try {
				return method.invoke(raw, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}

	private static final java.util.regex.Pattern DDL = java.util.regex.Pattern.compile("(?i)\\s*((create|alter)\\s+table|create\\s+(unique\\s+)?index)\\b");

	private static final java.util.regex.Pattern LONG_VARCHAR = java.util.regex.Pattern.compile("(?i)\\bvarchar\\s*\\(\\s*(\\d+)\\s*\\)");

	/**
	 * the connection wrapped: java statements run through their handler; statements are translated
	 * to the database's dialect when translateSql is set
	 */
	public static Connection wrapConnection(Connection cn, boolean translateSql) {
		if (cn == null || (Proxy.isProxyClass(cn.getClass()) && Proxy.getInvocationHandler(cn) instanceof ConnectionHandler)) {
			return cn;
		}
		return (Connection) Proxy.newProxyInstance(Wrapper.class.getClassLoader(), new Class<?>[] { Connection.class },
				new ConnectionHandler(cn, translateSql));
	}

	/**
	 * the connection that wrapConnection wrapped; any other connection itself
	 */
	public static Connection unwrapConnection(Connection cn) {
		if (cn != null && Proxy.isProxyClass(cn.getClass())) {
			InvocationHandler h = Proxy.getInvocationHandler(cn);
			if (h instanceof ConnectionHandler) {
				return ((ConnectionHandler) h).raw;
			}
		}
		return cn;
	}

	/**
	 * the statement in the dialect: the project's SQL is MySQL's, kept as it is for the MySQL
	 * dialect (MySQL, MariaDB) but for the portable column change "alter table T alter C set data
	 * type X", which becomes "alter table T modify C X", and the portable forms of a create or alter
	 * table and a create index statement ("name" as `name`, uuid as char(36), timestamp as
	 * datetime(3), bit as tinyint(1), a varchar longer than a utf8mb4 row allows as longtext); for
	 * other dialects only the forms that differ most simply are rewritten (ifnull as coalesce)
	 */
	static String translate(String sql, String dialect) {
		boolean mySql = com.melrivex.jeedsql.dialect.DialectNames.isMySqlFamily(dialect);
		sql = quoteTildeNames(sql, mySql ? '`' : '"');
		if (mySql) {
			sql = sql.replaceFirst("(?is)^(\\s*alter\\s+table\\s+\\S+\\s+)alter\\s+(\\S+)\\s+set\\s+data\\s+type\\s",
					"$1modify $2 ");
			if (!DDL.matcher(sql).lookingAt()) {
				return sql;
			}
			sql = sql.replaceAll("\"(\\w+)\"", "`$1`").replaceAll("(?i)\\buuid\\b", "char(36)")
					.replaceAll("(?i)\\btimestamp\\b", "datetime(3)").replaceAll("(?i)\\bbit\\b", "tinyint(1)");
			java.util.regex.Matcher m = LONG_VARCHAR.matcher(sql);
			StringBuilder sb = new StringBuilder();
			while (m.find()) {
				m.appendReplacement(sb, Long.parseLong(m.group(1)) > 16383 ? "longtext" : "$0");
			}
			return m.appendTail(sb).toString();
		}
		return sql.replaceAll("(?i)\\bifnull\\s*\\(", "coalesce(");
	}

	/**
	 * quotes the portable names that start with "~" (the per-language views "~Lzhcn<table>", the
	 * advisor's indexes "~QsAutoIndex_...") with the dialect's identifier quote, leaving string
	 * literals and names already quoted as they are
	 */
	static String quoteTildeNames(String sql, char quote) {
		if (sql.indexOf('~') < 0) {
			return sql;
		}
		StringBuilder sb = new StringBuilder(sql.length() + 8);
		int n = sql.length();
		for (int i = 0; i < n; i++) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"' || c == '`') {
				int j = i + 1;
				while (j < n) {
					char d = sql.charAt(j);
					if (d == '\\' && c == '\'') {
						j += 2;
					} else if (d == c && j + 1 < n && sql.charAt(j + 1) == c) {
						j += 2;
					} else if (d == c) {
						break;
					} else {
						j++;
					}
				}
				sb.append(sql, i, Math.min(j + 1, n));
				i = j;
			} else if (c == '~' && i + 1 < n && Character.isLetter(sql.charAt(i + 1))
					&& (i == 0 || !Character.isLetterOrDigit(sql.charAt(i - 1)))) {
				int j = i + 1;
				while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_')) {
					j++;
				}
				sb.append(quote).append(sql, i, j).append(quote);
				i = j - 1;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
