package com.melrivex.common.advanced.db.dataset;

import java.util.List;

/**
 * reads the rows of a data set's query when the data set needs them: all of them, a page of them,
 * or their count; the executor gives one to each data set it returns<br>
 * Replacement of the maker's library, written for this project.
 */
public interface DataSetLoader<T extends Record> {
	/**
	 * reads the rows from offset on, at most limit of them (all if limit is negative), into rows;
	 * returns the columns
	 */
	DataSetMetaData load(int offset, int limit, List<T> rows);

	/**
	 * the number of rows of the query
	 */
	int count();
}
