package com.melrivex.common.advanced.db.dataset;

import java.util.ArrayList;
import java.util.List;

/**
 * one page of a data set's rows, with the page number (from 1) and the total; moving to another
 * page reads that page only (a query with limit and offset), the total is counted when asked<br>
 * Replacement of the maker's library, written for this project.
 */
public class PageDataSet<T extends Record> extends DataSet<T> {
	private static final long serialVersionUID = 1L;
	private final DataSet<T> source;
	private final int pageSize;
	private int pageIndex = 1;
	private boolean hasNextPage;
	private int totalSize = -1;

	private PageDataSet(DataSet<T> source, int pageSize) {
		super(null, null);
		this.source = source;
		this.pageSize = pageSize > 0 ? pageSize : Integer.MAX_VALUE;
		this.rows = null;
	}

	/**
	 * the data set paged by pageSize rows, on its first page (read when first used)
	 */
	public static <T extends Record> PageDataSet<T> create(DataSet<T> ds, int pageSize) {
		return new PageDataSet<T>(ds, pageSize);
	}

	@Override
	protected synchronized void ensureLoaded() {
		if (rows == null) {
			loadPage();
		}
	}

	private void loadPage() {
		List<T> list = new ArrayList<T>();
		long offset = (long) (pageIndex - 1) * pageSize;
		int fetch = pageSize == Integer.MAX_VALUE ? -1 : pageSize + 1;
		synchronized (source) {
			if (source.rows == null && source.loader != null) {
				metaData = source.loader.load((int) Math.min(offset, Integer.MAX_VALUE), fetch, list);
			} else {
				source.ensureLoaded();
				metaData = source.metaData;
				int from = (int) Math.min(offset, source.rows.size());
				int to = fetch < 0 ? source.rows.size() : (int) Math.min((long) from + fetch, source.rows.size());
				list.addAll(source.rows.subList(from, to));
			}
		}
		hasNextPage = fetch > 0 && list.size() > pageSize;
		if (hasNextPage) {
			list.remove(list.size() - 1);
		}
		rows = list;
	}

	/**
	 * goes to the first page
	 */
	public PageDataSet<T> pageFirst() {
		return pageJump(1);
	}

	/**
	 * goes to the next page (past the last page the page is empty)
	 */
	public PageDataSet<T> pageNext() {
		return pageJump(pageIndex + 1);
	}

	/**
	 * goes to the page (from 1; less than 1 means 1) and reads it
	 */
	public synchronized PageDataSet<T> pageJump(int pageIndex) {
		this.pageIndex = Math.max(1, pageIndex);
		loadPage();
		return this;
	}

	/**
	 * the number of the page (from 1)
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * whether a page follows this one
	 */
	public boolean hasNextPage() {
		ensureLoaded();
		return hasNextPage;
	}

	/**
	 * the number of rows of all pages
	 */
	public synchronized int totalSize() {
		if (totalSize < 0) {
			synchronized (source) {
				if (source.rows == null && source.loader != null) {
					totalSize = source.loader.count();
				} else {
					totalSize = source.size();
				}
			}
		}
		return totalSize;
	}

	/**
	 * the number of pages (0 when there is no row)
	 */
	public int getPageCount() {
		int total = totalSize();
		if (total == 0) {
			return 0;
		}
		if (pageSize == Integer.MAX_VALUE) {
			return 1;
		}
		return (total + pageSize - 1) / pageSize;
	}
}
