package com.melrivex.jeedsql.type;

/**
 * a column of a table as the database describes it: raw type name, length, scale, nullability and
 * default<br>
 * Replacement of the maker's library, written for this project.
 */
public class DatabaseColumn {
	private final String table;
	private final String name;
	private final String type;
	private final long length;
	private final int scale;
	private final boolean nullable;
	private final String defaultValue;

	public DatabaseColumn(String table, String name, String type, long length, int scale, boolean nullable,
			String defaultValue) {
		this.table = table;
		this.name = name;
		this.type = type;
		this.length = length;
		this.scale = scale;
		this.nullable = nullable;
		this.defaultValue = defaultValue;
	}

	public String getTable() {
		return table;
	}

	public String getName() {
		return name;
	}

	/**
	 * the database's type name, lower case (varchar, int, uuid, datetime...)
	 */
	public String getType() {
		return type;
	}

	/**
	 * the length of character columns, the precision of numbers
	 */
	public long getLength() {
		return length;
	}

	/**
	 * the digits after the point of decimal numbers
	 */
	public int getScale() {
		return scale;
	}

	public boolean isNullable() {
		return nullable;
	}

	/**
	 * the default as the database gives it (null if none)
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public String toString() {
		return table + "." + name + " " + type + "(" + length + ")";
	}
}
