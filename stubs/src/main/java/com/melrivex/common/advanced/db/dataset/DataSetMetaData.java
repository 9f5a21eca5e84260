package com.melrivex.common.advanced.db.dataset;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * the columns of a data set: labels and java.sql.Types codes, counted from 0<br>
 * Replacement of the maker's library, written for this project.
 */
public class DataSetMetaData implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String[] names;
	private final int[] types;

	/**
	 * the columns of the result set
	 */
	public DataSetMetaData(ResultSetMetaData md) throws SQLException {
		int count = md.getColumnCount();
		names = new String[count];
		types = new int[count];
		for (int i = 0; i < count; i++) {
			names[i] = md.getColumnLabel(i + 1);
			types[i] = md.getColumnType(i + 1);
		}
	}

	/**
	 * the number of columns
	 */
	public int getColumnCount() {
		return names.length;
	}

	/**
	 * the label of the column (from 0)
	 */
	public String getColumnName(int index) {
		return names[index];
	}

	/**
	 * the java.sql.Types code of the column (from 0)
	 */
	public int getColumnType(int index) {
		return types[index];
	}
}
