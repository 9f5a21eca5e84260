package com.melrivex.common.advanced.db.config;

import java.util.ArrayList;
import java.util.List;

/**
 * the content of datasource.xml: the data sources in their order and the filters (class names
 * kept as written)<br>
 * Replacement of the maker's library, written for this project.
 */
public class DataSourceConfig {
	private final List<DataSourceItem> items = new ArrayList<DataSourceItem>();
	private final List<String> filters = new ArrayList<String>();

	/**
	 * the data sources in their order
	 */
	public List<DataSourceItem> getItems() {
		return items;
	}

	/**
	 * the data source of the id, null if none
	 */
	public DataSourceItem getItem(String id) {
		for (DataSourceItem item : items) {
			if (item.getId() != null && item.getId().equals(id)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * adds the data source, replacing one of the same id
	 */
	public void addItem(DataSourceItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getId() != null && items.get(i).getId().equals(item.getId())) {
				items.set(i, item);
				return;
			}
		}
		items.add(item);
	}

	/**
	 * the filters
	 */
	public List<String> getFilters() {
		return filters;
	}

	public void addFilter(String filter) {
		filters.add(filter);
	}
}
