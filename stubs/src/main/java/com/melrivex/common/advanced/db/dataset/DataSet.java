package com.melrivex.common.advanced.db.dataset;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * the rows of a query; they are read on first use (iteration, size, get...), in the transaction
 * of the thread at that time, and then kept<br>
 * Replacement of the maker's library, written for this project.
 */
public class DataSet<T extends Record> implements Iterable<T>, Serializable {
	private static final long serialVersionUID = 1L;
	transient DataSetLoader<T> loader;
	List<T> rows;
	DataSetMetaData metaData;

	/**
	 * a data set whose rows the loader reads when first needed
	 */
	public DataSet(DataSetLoader<T> loader) {
		this.loader = loader;
	}

	/**
	 * a data set of the rows given
	 */
	public DataSet(List<T> rows, DataSetMetaData metaData) {
		this.rows = rows;
		this.metaData = metaData;
	}

	/**
	 * reads the rows if not yet read
	 */
	protected synchronized void ensureLoaded() {
		if (rows == null) {
			List<T> list = new ArrayList<T>();
			metaData = loader.load(0, -1, list);
			rows = list;
		}
	}

	/**
	 * the number of rows
	 */
	public int size() {
		ensureLoaded();
		return rows.size();
	}

	/**
	 * whether there is no row
	 */
	public boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * the row at the index (from 0)
	 */
	public T get(int index) {
		ensureLoaded();
		return rows.get(index);
	}

	/**
	 * the columns of the rows
	 */
	public DataSetMetaData getMetaData() {
		ensureLoaded();
		return metaData;
	}

	@Override
	public Iterator<T> iterator() {
		ensureLoaded();
		return Collections.unmodifiableList(rows).iterator();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		ensureLoaded();
		out.defaultWriteObject();
	}
}
