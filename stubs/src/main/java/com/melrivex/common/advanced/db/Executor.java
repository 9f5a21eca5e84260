package com.melrivex.common.advanced.db;

import com.melrivex.common.advanced.db.builder.SingleUuidKeyInsertBuilder;
import com.melrivex.common.advanced.db.builder.SqlBuilder;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.DataSetLoader;
import com.melrivex.common.advanced.db.dataset.DataSetMetaData;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.advanced.db.dataset.RowCallback;
import com.melrivex.common.advanced.db.type.CallResult;
import com.melrivex.common.advanced.db.util.JdbcValues;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.jeedsql.constant.JsqlExceptionCode;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * runs SQL on one data source: in the current thread's transaction when there is one, otherwise
 * on a connection of its own for the statement; parameters are bound in order (one list stands for
 * its items); "java name(args)" statements are handed to their handler<br>
 * Replacement of the maker's library, written for this project.
 */
public class Executor {
	private static final Map<String, Executor> instances = new ConcurrentHashMap<String, Executor>();
	private final String dataSourceId;

	private Executor(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	/**
	 * the executor of the default data source
	 */
	public static Executor getInstance() {
		return getInstance(ConnectionHome.DEFAULT);
	}

	/**
	 * the executor of the data source (null or empty for the default)
	 */
	public static Executor getInstance(String dataSourceId) {
		String id = dataSourceId == null || dataSourceId.isEmpty() ? ConnectionHome.DEFAULT : dataSourceId;
		Executor exec = instances.get(id);
		if (exec == null) {
			exec = new Executor(id);
			instances.put(id, exec);
		}
		return exec;
	}

	private interface ConnectionWork<R> {
		R run(Connection cn);
	}

	private <R> R withConnection(ConnectionWork<R> work) {
		Connection cn;
		try {
			cn = ConnectionHome.getTransactionConnection(dataSourceId);
		} catch (SQLException e) {
			throw new SystemException(JsqlExceptionCode.SQL_ERROR, e, e.getMessage(), "");
		}
		if (cn != null) {
			return work.run(cn);
		}
		cn = ConnectionHome.getConnection(dataSourceId);
		try {
			return work.run(cn);
		} finally {
			try {
				cn.close();
			} catch (SQLException e) {
				// the connection is gone anyway
			}
		}
	}

	/**
	 * runs an insert, update, delete, DDL or java statement; the number of rows changed
	 */
	public int execute(final String sql, final Object... args) {
		return withConnection(new ConnectionWork<Integer>() {
			public Integer run(Connection cn) {
				return SqlRunner.execute(cn, "execute", sql, args);
			}
		});
	}

	/**
	 * runs the statement of the builder; the number of rows changed
	 */
	public int execute(SqlBuilder builder) {
		return execute(builder.getSql(), builder.getParameters());
	}

	/**
	 * runs the statement (as execute); the number of rows changed
	 */
	public int update(String sql, Object... args) {
		return execute(sql, args);
	}

	/**
	 * runs the insert of the builder, giving the key a new UUID if none is set; the key value
	 */
	public Object insert(SingleUuidKeyInsertBuilder builder) {
		UUID key = builder.ensureKeyValue();
		execute(builder.getSql(), builder.getParameters());
		return key;
	}

	/**
	 * runs the statement once for each row of parameters; the update counts
	 */
	public int[] executeBatch(String sql, Object[][] args) {
		return executeBatch(sql, Arrays.asList(args));
	}

	/**
	 * runs the statement once for each row of parameters; the update counts
	 */
	public int[] executeBatch(final String sql, final List<Object[]> args) {
		return withConnection(new ConnectionWork<int[]>() {
			public int[] run(Connection cn) {
				return SqlRunner.executeBatch(cn, sql, args);
			}
		});
	}

	/**
	 * whether the query gives a row
	 */
	public boolean exists(final String sql, final Object... args) {
		return withConnection(new ConnectionWork<Boolean>() {
			public Boolean run(Connection cn) {
				return SqlRunner.exists(cn, sql, args);
			}
		});
	}

	private Object getValue(final String method, final String sql, final Object[] args) {
		return withConnection(new ConnectionWork<Object>() {
			public Object run(Connection cn) {
				return SqlRunner.getValue(cn, method, sql, args);
			}
		});
	}

	private List<Object> getValues(final String method, final String sql, final Object[] args) {
		return withConnection(new ConnectionWork<List<Object>>() {
			public List<Object> run(Connection cn) {
				return SqlRunner.getValues(cn, method, sql, args);
			}
		});
	}

	/**
	 * the first column of the first row as an int; 0 if no row or null
	 */
	public int getInt(String sql, Object... args) {
		return JdbcValues.toInt(getValue("getInt", sql, args));
	}

	/**
	 * the first column of the first row as text; null if no row
	 */
	public String getString(String sql, Object... args) {
		return JdbcValues.toString(getValue("getString", sql, args));
	}

	/**
	 * the first column of the first row as a UUID; null if no row
	 */
	public UUID getUuid(String sql, Object... args) {
		return JdbcValues.toUuid(getValue("getUuid", sql, args));
	}

	/**
	 * the first column of the first row as a date; null if no row
	 */
	public Date getDate(String sql, Object... args) {
		return JdbcValues.toDate(getValue("getDate", sql, args));
	}

	/**
	 * the first column of every row as text
	 */
	public List<String> getStringList(String sql, Object... args) {
		List<String> list = new ArrayList<String>();
		for (Object value : getValues("getStringList", sql, args)) {
			list.add(JdbcValues.toString(value));
		}
		return list;
	}

	/**
	 * the first column of every row as a UUID
	 */
	public List<UUID> getUuidList(String sql, Object... args) {
		List<UUID> list = new ArrayList<UUID>();
		for (Object value : getValues("getUuidList", sql, args)) {
			list.add(JdbcValues.toUuid(value));
		}
		return list;
	}

	/**
	 * the first row as a record; null if no row
	 */
	public Record getRecord(String sql, Object... args) {
		return getObject(Record.class, sql, args);
	}

	/**
	 * the rows as records
	 */
	public List<Record> getRecordList(String sql, Object... args) {
		return getObjectList(Record.class, sql, args);
	}

	/**
	 * the first row as an object of the model class (built through its ResultSet or Record
	 * constructor); null if no row
	 */
	public <T extends Record> T getObject(final Class<T> type, final String sql, final Object... args) {
		final List<T> list = new ArrayList<T>();
		withConnection(new ConnectionWork<Object>() {
			public Object run(Connection cn) {
				return SqlRunner.readObjects(cn, "getObject", type, null, sql, args, 0, 1, list);
			}
		});
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * the rows as objects of the model class
	 */
	public <T extends Record> List<T> getObjectList(final Class<T> type, final String sql, final Object... args) {
		final List<T> list = new ArrayList<T>();
		withConnection(new ConnectionWork<Object>() {
			public Object run(Connection cn) {
				return SqlRunner.readObjects(cn, "getObjectList", type, null, sql, args, 0, -1, list);
			}
		});
		return list;
	}

	/**
	 * the rows as records, read when first used
	 */
	public DataSet<Record> getDataSet(String sql, Object... args) {
		return getDataSet(Record.class, null, sql, args);
	}

	/**
	 * the rows as objects of the model class, read when first used
	 */
	public <T extends Record> DataSet<T> getDataSet(Class<T> type, String sql, Object... args) {
		return getDataSet(type, null, sql, args);
	}

	/**
	 * the rows as objects of the model class, each passed through the callback (if not null), read
	 * when first used
	 */
	public <T extends Record> DataSet<T> getDataSet(final Class<T> type, final RowCallback<T> callback, final String sql,
			Object... args) {
		final Object[] params = SqlRunner.normalize(args).clone();
		return new DataSet<T>(new DataSetLoader<T>() {
			public DataSetMetaData load(final int offset, final int limit, final List<T> rows) {
				return withConnection(new ConnectionWork<DataSetMetaData>() {
					public DataSetMetaData run(Connection cn) {
						return SqlRunner.readObjects(cn, "getDataSet", type, callback, sql, params, offset, limit, rows);
					}
				});
			}

			public int count() {
				return withConnection(new ConnectionWork<Integer>() {
					public Integer run(Connection cn) {
						return SqlRunner.count(cn, sql, params);
					}
				});
			}
		});
	}

	/**
	 * calls a stored procedure ("call name(...)"); its update count, or the rows of its first
	 * result set from offset on, at most limit of them (all if negative)
	 */
	public <T extends Record> CallResult<T> call(final Class<T> type, final String sql, final int offset, final int limit,
			Object... args) {
		final Object[] params = SqlRunner.normalize(args);
		final String text = SqlRunner.trim(sql);
		return withConnection(new ConnectionWork<CallResult<T>>() {
			public CallResult<T> run(final Connection cn) {
				return SqlRunner.run("call", text, new SqlRunner.Work<CallResult<T>>() {
					public CallResult<T> run() throws SQLException {
						try (CallableStatement cs = cn.prepareCall(text)) {
							SqlRunner.bind(cs, params);
							boolean isResultSet = cs.execute();
							while (!isResultSet) {
								int count = cs.getUpdateCount();
								if (count == -1) {
									return new CallResult<T>(null, 0);
								}
								isResultSet = cs.getMoreResults();
								if (!isResultSet && cs.getUpdateCount() == -1) {
									return new CallResult<T>(null, count);
								}
							}
							List<T> rows = new ArrayList<T>();
							try (ResultSet rs = cs.getResultSet()) {
								DataSetMetaData md = new DataSetMetaData(rs.getMetaData());
								int index = 0;
								while (rs.next()) {
									if (index++ < offset) {
										continue;
									}
									if (limit >= 0 && rows.size() >= limit) {
										break;
									}
									rows.add(SqlRunner.toObject(type, rs));
								}
								return new CallResult<T>(new DataSet<T>(rows, md), -1);
							}
						}
					}
				});
			}
		});
	}
}
