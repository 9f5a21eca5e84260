package com.melrivex.common.advanced.db.builder;

/**
 * an insert of one row into a table from the fields set<br>
 * Replacement of the maker's library, written for this project.
 */
public class GeneralInsertBuilder extends SqlBuilder {
	public GeneralInsertBuilder() {
	}

	public GeneralInsertBuilder(String table) {
		setTable(table);
	}

	/**
	 * insert into T (F1, F2) values (?, ?)
	 */
	@Override
	public String getSql() {
		StringBuilder sb = new StringBuilder("insert into ").append(getTable()).append(" (");
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < fieldNames.size(); i++) {
			if (i > 0) {
				sb.append(", ");
				values.append(", ");
			}
			sb.append(fieldNames.get(i));
			values.append('?');
		}
		return sb.append(") values (").append(values).append(')').toString();
	}

	@Override
	public Object[] getParameters() {
		return fieldValues.toArray();
	}
}
