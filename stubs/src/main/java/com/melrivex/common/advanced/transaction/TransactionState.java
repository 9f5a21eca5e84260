package com.melrivex.common.advanced.transaction;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * one open transaction of a thread: a connection per data source used so far (opened on first
 * use, auto-commit off) and the tasks to run after the commit<br>
 * Replacement of the maker's library, written for this project.
 */
public class TransactionState {
	private static final Logger logger = LoggerFactory.getLogger(TransactionState.class);
	private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();
	private final List<Runnable> commitListeners = new ArrayList<Runnable>();
	private int isolation = -1;

	/**
	 * sets the isolation level (a Connection.TRANSACTION_* code; negative for the data source's
	 * own) of the connections opened from now on
	 */
	public void setIsolation(int isolation) {
		this.isolation = isolation;
	}

	/**
	 * the connection of the data source in this transaction, taken from the provider on first use
	 */
	public Connection getConnection(String dataSourceId, TransactionProvider provider) throws SQLException {
		Connection cn = connections.get(dataSourceId);
		if (cn == null) {
			cn = provider.getConnection(dataSourceId);
			try {
				cn.setAutoCommit(false);
				if (isolation >= 0) {
					cn.setTransactionIsolation(isolation);
				}
			} catch (SQLException e) {
				cn.close();
				throw e;
			}
			connections.put(dataSourceId, cn);
		}
		return cn;
	}

	/**
	 * adds a task to run after the commit
	 */
	public void addCommitListener(Runnable listener) {
		commitListeners.add(listener);
	}

	/**
	 * commits and closes the connections, then runs the commit tasks; a failed commit rolls back
	 * the connections not yet committed and throws
	 */
	public void commit() throws SQLException {
		SQLException error = null;
		for (Connection cn : connections.values()) {
			try {
				if (error == null) {
					cn.commit();
				} else {
					cn.rollback();
				}
			} catch (SQLException e) {
				if (error == null) {
					error = e;
				} else {
					logger.warn("rollback failed after a failed commit", e);
				}
			}
		}
		List<Runnable> listeners = new ArrayList<Runnable>(commitListeners);
		closeAll();
		if (error != null) {
			throw error;
		}
		for (Runnable listener : listeners) {
			try {
				listener.run();
			} catch (RuntimeException e) {
				logger.error("transaction commit listener failed", e);
			}
		}
	}

	/**
	 * rolls back and closes the connections; the commit tasks are dropped
	 */
	public void rollback() {
		for (Connection cn : connections.values()) {
			try {
				cn.rollback();
			} catch (SQLException e) {
				logger.warn("rollback failed", e);
			}
		}
		closeAll();
	}

	private void closeAll() {
		for (Connection cn : connections.values()) {
			try {
				cn.setAutoCommit(true);
			} catch (SQLException e) {
				// the pool resets it anyway
			}
			try {
				cn.close();
			} catch (SQLException e) {
				logger.warn("cannot close connection", e);
			}
		}
		connections.clear();
		commitListeners.clear();
	}
}
