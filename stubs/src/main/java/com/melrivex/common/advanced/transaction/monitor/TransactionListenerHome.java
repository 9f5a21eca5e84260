package com.melrivex.common.advanced.transaction.monitor;

import com.melrivex.common.advanced.db.ConnectionHome;
import com.melrivex.common.advanced.transaction.TransactionState;
import com.melrivex.common.advanced.type.ExecutionListener;

/**
 * the listener told of each transaction and its time, and the tasks to run after the current
 * transaction commits<br>
 * Replacement of the maker's library, written for this project.
 */
public class TransactionListenerHome {
	private static volatile ExecutionListener<TransactionInfo> listener = null;

	/**
	 * sets the listener (null for none)
	 */
	public static void setListener(ExecutionListener<TransactionInfo> listener) {
		TransactionListenerHome.listener = listener;
	}

	/**
	 * the listener, null if none
	 */
	public static ExecutionListener<TransactionInfo> getListener() {
		return listener;
	}

	/**
	 * runs the task after the current thread's transaction commits (not if it rolls back); with no
	 * transaction open the task runs now
	 */
	public static void addCurrentTransactionCommitListener(Runnable task) {
		TransactionState state = ConnectionHome.getTransactionState();
		if (state == null) {
			task.run();
		} else {
			state.addCommitListener(task);
		}
	}
}
