package com.melrivex.common.advanced.db.monitor;

import com.melrivex.common.advanced.type.ExecutionInfo;

/**
 * one SQL statement run by the executor: the executor method and the statement<br>
 * Replacement of the maker's library, written for this project.
 */
public class SqlInfo implements ExecutionInfo {
	private final String methodName;
	private final String sql;

	public SqlInfo(String methodName, String sql) {
		this.methodName = methodName;
		this.sql = sql;
	}

	/**
	 * the executor method that ran the statement (execute, getDataSet...)
	 */
	public String getMethodName() {
		return methodName;
	}

	/**
	 * the statement
	 */
	public String getSql() {
		return sql;
	}

	/**
	 * the statement, under which runs of the same statement are counted together
	 */
	@Override
	public String getCode() {
		return sql;
	}

	@Override
	public String toString() {
		return "method=" + methodName + ", sql=" + (sql == null ? null : sql.replaceAll("\\s+", " ").trim());
	}
}
