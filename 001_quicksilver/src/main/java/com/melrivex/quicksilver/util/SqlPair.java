/*
 * Splits text of the form "[source]sql". Example: "[rpt] select 1" gives the source rpt and the
 * SQL " select 1". Without a bracket, the source is null.
 */
package com.melrivex.quicksilver.util;

public class SqlPair {

	private String dataSource;
	private String sql;

	public SqlPair(String s) {
		s = s.trim();
		if (s.startsWith("[")) {
			int endIndex = s.indexOf("]");
			dataSource = s.substring(1, endIndex);
			sql = s.substring(endIndex + 1);
		} else {
			sql = s;
		}
	}

	public String getDataSource() {
		return dataSource;
	}

	public String getSql() {
		return sql;
	}

}
