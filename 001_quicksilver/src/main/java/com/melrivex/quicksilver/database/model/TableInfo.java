package com.melrivex.quicksilver.database.model;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * What a database mark needs to know of one table: its name, its key columns (which identify a
 * row when data are compared), and its columns with their JeedSql types.
 */
public class TableInfo {
	/**
	 * JeedSql type of each column by column name, e.g. "varchar", "int", "datetime".
	 */
	public Map<String, String> columnTypeMap = new HashMap<String, String>();
	/**
	 * The column names, in the order they were added.
	 */
	public Set<String> columnSet = new LinkedHashSet<String>();

	private String tableName;
	private String[] keyColumn;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * The key columns, or null when the table has no key.
	 */
	public String[] getKeyColumn() {
		return keyColumn;
	}

	public void setKeyColumn(String[] keyColumn) {
		this.keyColumn = keyColumn;
	}
}
