package com.melrivex.common.advanced.db.type;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;

/**
 * what a stored procedure call gave: an update count or the rows of its first result set<br>
 * Replacement of the maker's library, written for this project.
 */
public class CallResult<T extends Record> {
	private final DataSet<T> dataSet;
	private final int updateCount;

	/**
	 * the result of a call: its rows (null for an update) and its update count (-1 for rows)
	 */
	public CallResult(DataSet<T> dataSet, int updateCount) {
		this.dataSet = dataSet;
		this.updateCount = updateCount;
	}

	/**
	 * whether the call gave an update count rather than rows
	 */
	public boolean isUpdate() {
		return dataSet == null;
	}

	/**
	 * the number of rows the call changed (-1 if it gave rows)
	 */
	public int getUpdateCount() {
		return updateCount;
	}

	/**
	 * the rows of the call's first result set (null for an update)
	 */
	public DataSet<T> getDataSet() {
		return dataSet;
	}
}
