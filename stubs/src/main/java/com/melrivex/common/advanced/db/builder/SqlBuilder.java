package com.melrivex.common.advanced.db.builder;

import com.melrivex.common.advanced.db.SqlTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * a statement built from a table and field values, which the executor runs: its text with ?
 * placeholders and its parameters<br>
 * Replacement of the maker's library, written for this project.
 */
public abstract class SqlBuilder {
	private String table;
	protected final List<String> fieldNames = new ArrayList<String>();
	protected final List<Object> fieldValues = new ArrayList<Object>();

	/**
	 * the table the statement is on
	 */
	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	/**
	 * sets the field to the value (replacing a value set before)
	 */
	public void setField(String name, Object value) {
		int index = fieldNames.indexOf(name);
		if (index >= 0) {
			fieldValues.set(index, value);
		} else {
			fieldNames.add(name);
			fieldValues.add(value);
		}
	}

	/**
	 * sets the field to the value made into the class of the SQL type (see SqlTypes.cast)
	 */
	public void setField(String name, int sqlType, Object value) {
		setField(name, SqlTypes.cast(sqlType, value));
	}

	/**
	 * whether a field has been set
	 */
	public boolean hasField() {
		return !fieldNames.isEmpty();
	}

	/**
	 * the statement, with a ? for each parameter
	 */
	public abstract String getSql();

	/**
	 * the parameters of the statement, in the order of the ?
	 */
	public abstract Object[] getParameters();
}
