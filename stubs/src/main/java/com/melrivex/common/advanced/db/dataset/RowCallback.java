package com.melrivex.common.advanced.db.dataset;

/**
 * called for each row a data set reads; the row it returns is the one the data set holds<br>
 * Replacement of the maker's library, written for this project.
 */
public interface RowCallback<T extends Record> {
	/**
	 * the row to keep in place of the row read (the same row, changed or not, or another one)
	 */
	T process(T row);
}
