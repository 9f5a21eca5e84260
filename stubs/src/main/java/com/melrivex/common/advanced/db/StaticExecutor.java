package com.melrivex.common.advanced.db;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.advanced.db.util.JdbcValues;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * runs statements on a connection the caller holds (and closes): the executor's work without
 * choosing the connection; "java name(args)" statements are handed to their handler<br>
 * Replacement of the maker's library, written for this project.
 */
public class StaticExecutor {
	/**
	 * runs an insert, update, delete, DDL or java statement with the parameters; the number of
	 * rows changed
	 */
	public static int execute(Connection cn, String sql, Object... args) {
		return SqlRunner.execute(cn, "execute", sql, args);
	}

	/**
	 * whether the query gives a row
	 */
	public static boolean exists(Connection cn, String sql, Object... args) {
		return SqlRunner.exists(cn, sql, args);
	}

	/**
	 * the first column of the first row as text, null if no row
	 */
	public static String getString(Connection cn, String sql, Object... args) {
		return JdbcValues.toString(SqlRunner.getValue(cn, "getString", sql, args));
	}

	/**
	 * the rows of the query as records
	 */
	public static List<Record> getRecordList(Connection cn, String sql, Object... args) {
		return getObjectList(cn, Record.class, sql, args);
	}

	/**
	 * the rows of the query as objects of the model class
	 */
	public static <T extends Record> List<T> getObjectList(Connection cn, Class<T> type, String sql, Object... args) {
		List<T> list = new ArrayList<T>();
		SqlRunner.readObjects(cn, "getObjectList", type, null, sql, args, 0, -1, list);
		return list;
	}
}
