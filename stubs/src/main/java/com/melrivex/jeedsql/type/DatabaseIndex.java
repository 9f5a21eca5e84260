package com.melrivex.jeedsql.type;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * an index of a table: its name and its columns in order, each ascending or descending; two
 * indexes are equal when they cover the same table and columns in the same order and directions,
 * whatever their names<br>
 * Replacement of the maker's library, written for this project.
 */
public class DatabaseIndex implements Comparable<DatabaseIndex> {
	/**
	 * a column of an index and its direction
	 */
	public static class Column {
		private final String name;
		private final boolean descendent;

		public Column(String name, boolean descendent) {
			this.name = name;
			this.descendent = descendent;
		}

		public String getName() {
			return name;
		}

		/**
		 * whether the column is indexed descending
		 */
		public boolean isDescendent() {
			return descendent;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Column)) {
				return false;
			}
			Column c = (Column) o;
			return name.equalsIgnoreCase(c.name) && descendent == c.descendent;
		}

		@Override
		public int hashCode() {
			return name.toLowerCase().hashCode() * 2 + (descendent ? 1 : 0);
		}

		@Override
		public String toString() {
			return descendent ? name + " DESC" : name;
		}
	}

	private final String name;
	private final String table;
	private final List<Column> columns = new ArrayList<Column>();
	private boolean unique = false;
	private boolean primaryKey = false;
	private boolean uniqueConstraint = false;

	public DatabaseIndex(String name, String table) {
		this.name = name;
		this.table = table;
	}

	public String getName() {
		return name;
	}

	public String getTable() {
		return table;
	}

	/**
	 * the columns in their order
	 */
	public List<Column> getColumns() {
		return columns;
	}

	/**
	 * adds an ascending column
	 */
	public void addColumn(String column) {
		addColumn(column, "ASC");
	}

	/**
	 * adds a column with its direction ("ASC" or "DESC")
	 */
	public void addColumn(String column, String direction) {
		columns.add(new Column(column, "DESC".equalsIgnoreCase(direction) || "D".equalsIgnoreCase(direction)));
	}

	/**
	 * whether the index allows each value once
	 */
	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	/**
	 * whether the index is the one of the primary key
	 */
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * whether the index is the one of a unique constraint (unique key)
	 */
	public boolean isUniqueConstraint() {
		return uniqueConstraint;
	}

	public void setUniqueConstraint(boolean uniqueConstraint) {
		this.uniqueConstraint = uniqueConstraint;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DatabaseIndex)) {
			return false;
		}
		DatabaseIndex i = (DatabaseIndex) o;
		return table.equalsIgnoreCase(i.table) && columns.equals(i.columns);
	}

	@Override
	public int hashCode() {
		return Objects.hash(table.toLowerCase(), columns);
	}

	/**
	 * by table, then by columns
	 */
	@Override
	public int compareTo(DatabaseIndex o) {
		int c = table.compareToIgnoreCase(o.table);
		if (c != 0) {
			return c;
		}
		return columns.toString().compareToIgnoreCase(o.columns.toString());
	}

	@Override
	public String toString() {
		return name + " on " + table + columns;
	}
}
