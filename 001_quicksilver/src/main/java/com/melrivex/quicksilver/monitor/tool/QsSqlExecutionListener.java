/*
 * Extends the default listener for SQL to count reads and writes and their total time in one
 * shared Statistics object, which resetStatistics swaps for a fresh one and returns, giving
 * per-interval figures.
 */
package com.melrivex.quicksilver.monitor.tool;

import com.melrivex.common.advanced.db.monitor.SqlInfo;

/**
 * SQL execution listener.
 */
public class QsSqlExecutionListener extends QsExecutionListener<SqlInfo> {
	
	public QsSqlExecutionListener(long[] thresholds) {
		super(ExecutionTypes.SQL, thresholds);
	}

	@Override
	protected void onSuccessAfter(ExecutionState<SqlInfo> exec) {
		addStatistics(exec);
	}

	@Override
	protected void onErrorAfter(ExecutionState<SqlInfo> exec, Throwable e) {
		addStatistics(exec);
	}
	
	public static class Statistics {
		
		private long readCount = 0;
		private long readTime = 0;
		private long writeCount = 0;
		private long writeTime = 0;
		
		private synchronized void add(boolean isRead, long timeCost) {
			if (isRead) {
				readCount++;
				readTime += timeCost;
			} else {
				writeCount++;
				writeTime += timeCost;
			}
		}
		
		public long getReadCount() {
			return readCount;
		}
		
		public long getReadTime() {
			return readTime;
		}
		
		public long getWriteCount() {
			return writeCount;
		}
		
		public long getWriteTime() {
			return writeTime;
		}
		
	}
	
	private static Statistics statistics = new Statistics();
	
	/**
	 * Swap and add both take the class lock, so no add lands in a Statistics after it has been
	 * returned.
	 */
	public static synchronized Statistics resetStatistics() {
		Statistics old = statistics;
		statistics = new Statistics();
		return old;
	}
	
	private static synchronized void addStatistics(ExecutionState<SqlInfo> exec) {
		if (exec == null) {
			return;
		}
		boolean isRead = false;
		String methodName = exec.getInfo().getMethodName();
		String sql = exec.getInfo().getSql();
		// executeQuery always counts as a read; executeUpdate and executeBatch, or any call
		// without SQL text, count as writes.
		if (methodName.equals("executeQuery")) {
			isRead = true;
		} else if (sql != null) {
			if (methodName.equals("executeUpdate") || methodName.equals("executeBatch")) {
				isRead = false;
			} else {
				// the first keyword of the statement decides whether it is a read
				for (int i = 0, n = sql.length() - 6; i < n; i++) {
					char c = sql.charAt(i);
					// Otherwise the first letter decides: for "  SELECT * FROM t" it is at index 2
					// and the six characters there match "select", so it is a read.
					if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
						isRead = sql.substring(i, i+6).equalsIgnoreCase("select");
						break;
					}
				}
			}
		}
		statistics.add(isRead, exec.getTimeCost());
	}
	
}
