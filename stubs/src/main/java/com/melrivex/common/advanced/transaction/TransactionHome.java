package com.melrivex.common.advanced.transaction;

import com.melrivex.common.advanced.db.ConnectionHome;
import com.melrivex.common.advanced.db.provider.C3p0ConnectionProvider;

import java.sql.SQLException;
import java.util.Map;

/**
 * the transaction provider of the application and the transaction of the current thread: begin,
 * commit, rollback, suspend and resume<br>
 * Replacement of the maker's library, written for this project.
 */
public class TransactionHome {
	private static TransactionProvider provider = null;

	/**
	 * creates the provider of the class (C3p0ConnectionProvider if null or empty) and lets it read
	 * the configuration file (datasource.xml) with the context arguments
	 */
	public static synchronized void initialize(String providerClass, String configFile, Map<String, String> context) {
		TransactionProvider p;
		if (providerClass == null || providerClass.trim().isEmpty()) {
			p = new C3p0ConnectionProvider();
		} else {
			try {
				p = (TransactionProvider) Class.forName(providerClass.trim()).getConstructor().newInstance();
			} catch (ReflectiveOperationException | ClassCastException e) {
				throw new IllegalStateException("Cannot create transaction provider " + providerClass, e);
			}
		}
		p.initialize(configFile, context);
		provider = p;
	}

	/**
	 * the provider given by initialize
	 */
	public static TransactionProvider getTransactionProvider() {
		return provider;
	}

	/**
	 * closes the provider's pools
	 */
	public static synchronized void shutdown() {
		if (provider != null) {
			provider.shutdown();
			provider = null;
		}
	}

	/**
	 * whether the current thread is in a transaction
	 */
	public static boolean isActive() {
		return ConnectionHome.getTransactionState() != null;
	}

	/**
	 * begins a transaction in the current thread; false (and nothing done) if one is open already
	 */
	public static boolean begin() {
		if (isActive()) {
			return false;
		}
		ConnectionHome.setTransactionState(new TransactionState());
		return true;
	}

	/**
	 * sets the isolation level of the current transaction's connections opened from now on
	 * (negative for the data source's own)
	 */
	public static void setIsolation(int isolation) {
		TransactionState state = ConnectionHome.getTransactionState();
		if (state != null) {
			state.setIsolation(isolation);
		}
	}

	/**
	 * commits the transaction of the current thread, closes its connections and runs the tasks
	 * added for after the commit
	 */
	public static void commit() {
		TransactionState state = ConnectionHome.getTransactionState();
		if (state == null) {
			return;
		}
		ConnectionHome.setTransactionState(null);
		try {
			state.commit();
		} catch (SQLException e) {
			throw new IllegalStateException("Commit failed: " + e.getMessage(), e);
		}
	}

	/**
	 * rolls back the transaction of the current thread and closes its connections
	 */
	public static void rollback() {
		TransactionState state = ConnectionHome.getTransactionState();
		if (state == null) {
			return;
		}
		ConnectionHome.setTransactionState(null);
		state.rollback();
	}

	/**
	 * takes the current thread's transaction away (null if none) so that the thread runs outside it
	 * until resume
	 */
	public static TransactionState suspend() {
		TransactionState state = ConnectionHome.getTransactionState();
		ConnectionHome.setTransactionState(null);
		return state;
	}

	/**
	 * gives the thread back the transaction that suspend took
	 */
	public static void resume(TransactionState state) {
		ConnectionHome.setTransactionState(state);
	}
}
