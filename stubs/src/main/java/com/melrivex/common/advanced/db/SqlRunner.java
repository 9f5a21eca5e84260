package com.melrivex.common.advanced.db;

import com.melrivex.common.advanced.db.dataset.DataSetMetaData;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.advanced.db.dataset.RowCallback;
import com.melrivex.common.advanced.db.monitor.SqlInfo;
import com.melrivex.common.advanced.db.monitor.SqlListenerHome;
import com.melrivex.common.advanced.db.util.JdbcValues;
import com.melrivex.common.advanced.type.ExecutionListener;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.jeedsql.constant.JsqlExceptionCode;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * the JDBC work shared by Executor and StaticExecutor: statements with parameters, java
 * statements, reading rows into records or models, paging, and telling the SQL listener<br>
 * Replacement of the maker's library, written for this project.
 */
final class SqlRunner {
	private static final Pattern TRAILING_LIMIT = Pattern.compile("(?is).*\\blimit\\s+(\\d+|\\?)\\s*(,\\s*(\\d+|\\?)\\s*|offset\\s+(\\d+|\\?)\\s*)?(for\\s+update\\s*)?$");
	private static final Map<Class<?>, Constructor<?>> constructors = new ConcurrentHashMap<Class<?>, Constructor<?>>();

	static {
		JsqlExceptionCode.load();
	}

	interface Work<R> {
		R run() throws SQLException;
	}

	interface RowReader {
		/**
		 * reads the current row; false to stop reading
		 */
		boolean read(ResultSet rs) throws SQLException;
	}

	private SqlRunner() {
	}

	/**
	 * the arguments as JDBC parameters: null as none, one collection as its items
	 */
	static Object[] normalize(Object[] args) {
		if (args == null) {
			return new Object[0];
		}
		if (args.length == 1 && args[0] instanceof Collection) {
			return ((Collection<?>) args[0]).toArray();
		}
		return args;
	}

	/**
	 * the statement without a final semicolon and blanks
	 */
	static String trim(String sql) {
		String s = sql.trim();
		while (s.endsWith(";")) {
			s = s.substring(0, s.length() - 1).trim();
		}
		return s;
	}

	/**
	 * runs the work, telling the SQL listener; a SQLException becomes a SystemException that keeps
	 * it as cause
	 */
	static <R> R run(String method, String sql, Work<R> work) {
		ExecutionListener<SqlInfo> listener = SqlListenerHome.getListener();
		long serial = listener == null ? 0 : listener.onBegin(new SqlInfo(method, sql));
		try {
			R result = work.run();
			if (listener != null) {
				listener.onSuccess(serial);
			}
			return result;
		} catch (SQLException e) {
			if (listener != null) {
				listener.onError(serial, e);
			}
			throw new SystemException(JsqlExceptionCode.SQL_ERROR, e, e.getMessage(), sql);
		} catch (RuntimeException e) {
			if (listener != null) {
				listener.onError(serial, e);
			}
			throw e;
		}
	}

	static void bind(PreparedStatement ps, Object[] args) throws SQLException {
		for (int i = 0; i < args.length; i++) {
			JdbcValues.bind(ps, i + 1, args[i]);
		}
	}

	/**
	 * runs an insert, update, delete, DDL or java statement; the number of rows changed (0 for
	 * others)
	 */
	static int execute(final Connection cn, String method, final String sql, Object[] params) {
		final Object[] args = normalize(params);
		final String text = trim(sql);
		return run(method, text, new Work<Integer>() {
			public Integer run() throws SQLException {
				if (JavaStatements.isJavaStatement(text)) {
					JavaStatements.execute(cn, text, args);
					return 0;
				}
				if (args.length == 0) {
					try (Statement stmt = cn.createStatement()) {
						boolean isResultSet = stmt.execute(text);
						return isResultSet ? 0 : Math.max(0, stmt.getUpdateCount());
					}
				}
				try (PreparedStatement ps = cn.prepareStatement(text)) {
					bind(ps, args);
					boolean isResultSet = ps.execute();
					return isResultSet ? 0 : Math.max(0, ps.getUpdateCount());
				}
			}
		});
	}

	/**
	 * runs the statement once for each parameter row; the update counts
	 */
	static int[] executeBatch(final Connection cn, final String sql, final List<Object[]> rows) {
		final String text = trim(sql);
		return run("executeBatch", text, new Work<int[]>() {
			public int[] run() throws SQLException {
				if (rows.isEmpty()) {
					return new int[0];
				}
				try (PreparedStatement ps = cn.prepareStatement(text)) {
					for (Object[] row : rows) {
						bind(ps, normalize(row));
						ps.addBatch();
					}
					return ps.executeBatch();
				}
			}
		});
	}

	/**
	 * reads the rows of the query from offset on, at most limit (all if negative); the columns
	 */
	static DataSetMetaData query(final Connection cn, String method, String sql, Object[] params, final int offset,
			final int limit, final RowReader reader) {
		final Object[] args0 = normalize(params);
		String text = trim(sql);
		final Object[] args;
		if (offset > 0 || limit >= 0) {
			if (TRAILING_LIMIT.matcher(text).matches()) {
				text = "select * from (" + text + ") T_ limit ? offset ?";
			} else {
				text = text + " limit ? offset ?";
			}
			args = new Object[args0.length + 2];
			System.arraycopy(args0, 0, args, 0, args0.length);
			args[args0.length] = limit < 0 ? Long.MAX_VALUE : (long) limit;
			args[args0.length + 1] = (long) Math.max(0, offset);
		} else {
			args = args0;
		}
		final String finalText = text;
		return run(method, finalText, new Work<DataSetMetaData>() {
			public DataSetMetaData run() throws SQLException {
				try (PreparedStatement ps = cn.prepareStatement(finalText)) {
					bind(ps, args);
					try (ResultSet rs = ps.executeQuery()) {
						DataSetMetaData md = new DataSetMetaData(rs.getMetaData());
						while (rs.next()) {
							if (!reader.read(rs)) {
								break;
							}
						}
						return md;
					}
				}
			}
		});
	}

	/**
	 * the number of rows of the query
	 */
	static int count(final Connection cn, String sql, Object[] params) {
		final Object[] args = normalize(params);
		final String text = "select count(*) from (" + trim(sql) + ") T_";
		return run("count", text, new Work<Integer>() {
			public Integer run() throws SQLException {
				try (PreparedStatement ps = cn.prepareStatement(text)) {
					bind(ps, args);
					try (ResultSet rs = ps.executeQuery()) {
						return rs.next() ? rs.getInt(1) : 0;
					}
				}
			}
		});
	}

	/**
	 * the first column of the first row, null if no row
	 */
	static Object getValue(Connection cn, String method, String sql, Object[] args) {
		final Object[] holder = new Object[1];
		query(cn, method, sql, args, 0, -1, new RowReader() {
			public boolean read(ResultSet rs) throws SQLException {
				holder[0] = JdbcValues.read(rs, 1);
				return false;
			}
		});
		return holder[0];
	}

	/**
	 * the first column of every row
	 */
	static List<Object> getValues(Connection cn, String method, String sql, Object[] args) {
		final List<Object> list = new ArrayList<Object>();
		query(cn, method, sql, args, 0, -1, new RowReader() {
			public boolean read(ResultSet rs) throws SQLException {
				list.add(JdbcValues.read(rs, 1));
				return true;
			}
		});
		return list;
	}

	/**
	 * whether the query gives a row
	 */
	static boolean exists(Connection cn, String sql, Object[] args) {
		final boolean[] found = new boolean[1];
		query(cn, "exists", sql, args, 0, -1, new RowReader() {
			public boolean read(ResultSet rs) {
				found[0] = true;
				return false;
			}
		});
		return found[0];
	}

	/**
	 * reads the rows of the query as objects of the class into the list, each passed through the
	 * callback if any
	 */
	static <T extends Record> DataSetMetaData readObjects(Connection cn, String method, final Class<T> type,
			final RowCallback<T> callback, String sql, Object[] args, int offset, int limit, final List<T> into) {
		return query(cn, method, sql, args, offset, limit, new RowReader() {
			public boolean read(ResultSet rs) throws SQLException {
				T row = toObject(type, rs);
				if (callback != null) {
					row = callback.process(row);
				}
				into.add(row);
				return true;
			}
		});
	}

	/**
	 * the current row as an object of the class: through its constructor taking a ResultSet, or
	 * else one taking a Record, or else its no-argument constructor and the row's values
	 */
	@SuppressWarnings("unchecked")
	static <T extends Record> T toObject(Class<T> type, ResultSet rs) throws SQLException {
		if (type == null || type == Record.class) {
			return (T) new Record(rs);
		}
		try {
			Constructor<?> c = constructors.get(type);
			if (c == null) {
				c = findConstructor(type);
				constructors.put(type, c);
			}
			Class<?>[] paramTypes = c.getParameterTypes();
			if (paramTypes.length == 0) {
				T t = (T) c.newInstance();
				t.putAll(new Record(rs));
				return t;
			}
			if (paramTypes[0] == ResultSet.class) {
				return (T) c.newInstance(rs);
			}
			return (T) c.newInstance(new Record(rs));
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new IllegalStateException("Cannot create " + type.getName() + " from a row", cause);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + type.getName() + " from a row", e);
		}
	}

	private static Constructor<?> findConstructor(Class<?> type) throws NoSuchMethodException {
		for (Class<?> paramType : new Class<?>[] { ResultSet.class, Record.class }) {
			try {
				Constructor<?> c = type.getDeclaredConstructor(paramType);
				c.setAccessible(true);
				return c;
			} catch (NoSuchMethodException e) {
				// try the next form
			}
		}
		Constructor<?> c = type.getDeclaredConstructor();
		c.setAccessible(true);
		return c;
	}
}
