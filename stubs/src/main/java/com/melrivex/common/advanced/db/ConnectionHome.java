package com.melrivex.common.advanced.db;

import com.melrivex.common.advanced.transaction.TransactionProvider;
import com.melrivex.common.advanced.transaction.TransactionState;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * the connections of the data sources: new ones for callers that close them themselves, and the
 * ones of the current thread's transaction for the executor<br>
 * Replacement of the maker's library, written for this project.
 */
public class ConnectionHome {
	public static final String DEFAULT = "default";
	private static volatile TransactionProvider provider = null;
	private static volatile boolean readOnly = false;
	/**
	 * the transaction of the current thread, null outside transactions
	 */
	private static final ThreadLocal<TransactionState> transactions = new ThreadLocal<TransactionState>();

	/**
	 * takes the connections from the provider
	 */
	public static void initialize(TransactionProvider provider) {
		ConnectionHome.provider = provider;
	}

	/**
	 * the provider given by initialize
	 */
	public static TransactionProvider getProvider() {
		if (provider == null) {
			throw new IllegalStateException("ConnectionHome is not initialized");
		}
		return provider;
	}

	/**
	 * whether the connections are marked read-only (a read-only installation)
	 */
	public static void setReadOnly(boolean readOnly) {
		ConnectionHome.readOnly = readOnly;
	}

	public static boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * a new connection of the default data source; the caller closes it
	 */
	public static Connection getConnection() {
		return getConnection(DEFAULT);
	}

	/**
	 * a new connection (auto-commit, outside the thread's transaction) of the data source (null for
	 * the default); the caller closes it
	 */
	public static Connection getConnection(String dataSourceId) {
		Connection cn = getProvider().getConnection(dataSourceId == null ? DEFAULT : dataSourceId);
		if (readOnly) {
			try {
				cn.setReadOnly(true);
			} catch (SQLException e) {
				// not supported by the driver: stays writable
			}
		}
		return cn;
	}

	/**
	 * the connection of the data source in the current thread's transaction (opened on first use),
	 * null if the thread is not in a transaction
	 */
	public static Connection getTransactionConnection(String dataSourceId) throws SQLException {
		TransactionState state = transactions.get();
		if (state == null) {
			return null;
		}
		return state.getConnection(dataSourceId == null ? DEFAULT : dataSourceId, getProvider());
	}

	/**
	 * the transaction of the current thread, null if none
	 */
	public static TransactionState getTransactionState() {
		return transactions.get();
	}

	/**
	 * sets the transaction of the current thread (null for none)
	 */
	public static void setTransactionState(TransactionState state) {
		if (state == null) {
			transactions.remove();
		} else {
			transactions.set(state);
		}
	}
}
