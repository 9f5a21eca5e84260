package com.melrivex.common.advanced.transaction;

import java.sql.Connection;
import java.util.Map;

/**
 * the source of the connections of the configured data sources, which transactions and the
 * executor draw on<br>
 * Replacement of the maker's library, written for this project.
 */
public interface TransactionProvider {
	/**
	 * reads the data sources from the configuration file; ${key} in its values is replaced from the
	 * context (root, extension, config...)
	 */
	void initialize(String configFile, Map<String, String> context);

	/**
	 * the ids of the data sources, "default" first
	 */
	String[] getDataSourceIds();

	/**
	 * a new connection (auto-commit) of the data source; the caller closes it
	 */
	Connection getConnection(String dataSourceId);

	/**
	 * closes the pools
	 */
	void shutdown();
}
