package com.melrivex.jeedsql.type;

/**
 * a primary key (type 1) or unique key (type 2) of a table and its columns<br>
 * Replacement of the maker's library, written for this project.
 */
public class DatabaseKey {
	public static final int PRIMARY_KEY = 1;
	public static final int UNIQUE_KEY = 2;
	private final String name;
	private final String table;
	private final int type;
	private final String[] columns;

	public DatabaseKey(String name, String table, int type, String[] columns) {
		this.name = name;
		this.table = table;
		this.type = type;
		this.columns = columns;
	}

	public String getName() {
		return name;
	}

	public String getTable() {
		return table;
	}

	/**
	 * 1 for a primary key, 2 for a unique key
	 */
	public int getType() {
		return type;
	}

	/**
	 * the columns in their order in the key
	 */
	public String[] getColumns() {
		return columns;
	}
}
