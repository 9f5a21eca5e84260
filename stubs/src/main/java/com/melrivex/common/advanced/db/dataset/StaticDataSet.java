package com.melrivex.common.advanced.db.dataset;

import java.util.ArrayList;
import java.util.List;

/**
 * the first rows of a data set, read at once and kept<br>
 * Replacement of the maker's library, written for this project.
 */
public class StaticDataSet<T extends Record> extends DataSet<T> {
	private static final long serialVersionUID = 1L;

	private StaticDataSet(List<T> rows, DataSetMetaData metaData) {
		super(rows, metaData);
	}

	/**
	 * the first rows of the data set, at most limit of them (all if limit is negative); a data set
	 * not yet read reads only those rows
	 */
	public static <T extends Record> StaticDataSet<T> create(DataSet<T> ds, int limit) {
		List<T> list = new ArrayList<T>();
		DataSetMetaData md;
		synchronized (ds) {
			if (ds.rows == null && ds.loader != null) {
				md = ds.loader.load(0, limit, list);
			} else {
				ds.ensureLoaded();
				md = ds.metaData;
				int n = limit < 0 ? ds.rows.size() : Math.min(limit, ds.rows.size());
				list.addAll(ds.rows.subList(0, n));
			}
		}
		return new StaticDataSet<T>(list, md);
	}
}
