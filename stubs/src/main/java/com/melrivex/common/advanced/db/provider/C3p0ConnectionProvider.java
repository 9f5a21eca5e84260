/*
 * Keeps one c3p0 pool per data source id beside its config item, both maps guarded by the instance
 * lock; addDataSource builds a pool and swaps it in, closing any replaced pool only afterwards,
 * while getConnection reads both maps under the lock, then checks out and wraps a connection
 * outside it; getDataSourceIds lists "default" first.
 */
package com.melrivex.common.advanced.db.provider;

import com.melrivex.common.advanced.db.config.DataSourceConfig;
import com.melrivex.common.advanced.db.config.DataSourceConfigManager;
import com.melrivex.common.advanced.db.config.DataSourceItem;
import com.melrivex.common.advanced.transaction.TransactionProvider;
import com.melrivex.jeedsql.jdbc.Wrapper;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * the connections of the data sources from c3p0 pools, one pool per data source; each connection
 * is wrapped (see Wrapper) to run java statements and translate SQL as the data source says<br>
 * Replacement of the maker's library, written for this project.
 */
public class C3p0ConnectionProvider implements TransactionProvider {
	private final Map<String, ComboPooledDataSource> pools = new LinkedHashMap<String, ComboPooledDataSource>();
	private final Map<String, DataSourceItem> items = new LinkedHashMap<String, DataSourceItem>();

	/**
	 * adds (or replaces) the pool of the data source
	 */
	public synchronized void addDataSource(DataSourceItem item) {
		ComboPooledDataSource pool = new ComboPooledDataSource();
		pool.setDataSourceName(item.getId());
		try {
			if (item.getDriver() != null && !item.getDriver().isEmpty()) {
				pool.setDriverClass(item.getDriver());
			}
		} catch (PropertyVetoException e) {
			throw new IllegalStateException("Bad JDBC driver " + item.getDriver() + " of data source " + item.getId(), e);
		}
		pool.setJdbcUrl(item.getUrl());
		pool.setUser(item.getUser());
		pool.setPassword(item.getPassword());
		int min = Math.max(0, item.getMinPoolSize());
		int max = Math.max(Math.max(1, min), item.getMaxPoolSize());
		pool.setMinPoolSize(min);
		pool.setInitialPoolSize(min);
		pool.setMaxPoolSize(max);
		pool.setAcquireRetryAttempts(2);
		pool.setCheckoutTimeout(60000);
		pool.setTestConnectionOnCheckin(true);
		pool.setIdleConnectionTestPeriod(300);
		ComboPooledDataSource old = pools.put(item.getId(), pool);
		items.put(item.getId(), item);
		if (old != null) {
			old.close();
		}
	}

	/**
	 * adds the data sources of the file (datasource.xml)
	 */
	@Override
	public void initialize(String configFile, Map<String, String> context) {
		DataSourceConfig config = DataSourceConfigManager.load(configFile, context);
		for (DataSourceItem item : config.getItems()) {
			addDataSource(item);
		}
	}

	@Override
	public synchronized String[] getDataSourceIds() {
		List<String> ids = new ArrayList<String>();
		if (pools.containsKey("default")) {
			ids.add("default");
		}
		for (String id : pools.keySet()) {
			if (!id.equals("default")) {
				ids.add(id);
			}
		}
		return ids.toArray(new String[0]);
	}

	@Override
	public Connection getConnection(String dataSourceId) {
		ComboPooledDataSource pool;
		DataSourceItem item;
		synchronized (this) {
			pool = pools.get(dataSourceId);
			item = items.get(dataSourceId);
		}
		if (pool == null) {
			throw new IllegalArgumentException("Unknown data source: " + dataSourceId);
		}
		try {
			return Wrapper.wrapConnection(pool.getConnection(), item.isTranslateSql());
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot connect to data source " + dataSourceId + ": " + e.getMessage(), e);
		}
	}

	@Override
	public synchronized void shutdown() {
		for (ComboPooledDataSource pool : pools.values()) {
			pool.close();
		}
		pools.clear();
		items.clear();
	}
}
