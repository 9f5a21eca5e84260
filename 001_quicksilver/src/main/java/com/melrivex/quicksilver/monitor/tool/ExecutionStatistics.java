/*
 * Accumulates, for one execution code, how many executions finished, their total, minimum and
 * maximum time, and how often each of three slow levels was reached, and exports these as a
 * Record.
 */
package com.melrivex.quicksilver.monitor.tool;

import com.melrivex.common.advanced.db.dataset.Record;

/**
 * The statistics of an execution detail.
 *
 */
public class ExecutionStatistics {
	
	private String code;
	private long count = 0; // count
	private long[] slowCounts = new long[]{0, 0, 0};  // slow counts
	private long totalMillis = 0; // milliseconds.
	/**
	 * -1 marks that no execution has finished yet; toRecord reports it as 0 and the first
	 * addExecution replaces it.
	 */
	private long minMillis = -1; // milliseconds
	private long maxMillis = -1; // milliseconds
	
	public ExecutionStatistics(String code) {
		this.code = code;
	}

	public Record toRecord() {
		Record r = new Record();
		r.put("code", code);
		r.put("count", count);
		r.put("totalMillis", totalMillis);
		// Average is total over count, e.g. 900 ms over 3 executions gives 300.0; with no
		// executions it is 0.0.
		r.put("avgMillis", count == 0 ? 0.0 : (double)totalMillis / (double)count);
		r.put("minMillis", (minMillis == -1 ? 0 : minMillis));
		r.put("maxMillis", (maxMillis == -1 ? 0 : maxMillis));
		r.put("slowCount1", slowCounts[0]);
		r.put("slowCount2", slowCounts[1]);
		r.put("slowCount3", slowCounts[2]);
		return r;
	}
	
	public void addExecution(long millis, int slowLevel) {
		count++;
		totalMillis += millis;
		if (minMillis == -1 || millis < minMillis) {
			minMillis = millis;
		}
		if (maxMillis == -1 || millis > maxMillis) {
			maxMillis = millis;
		}
		if (slowLevel > 0) {
			// Slow levels 1 to 3 map to indexes 0 to 2; level 0 means not slow and only adds to
			// the timing figures.
			this.slowCounts[slowLevel-1]++;
		}
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public long[] getSlowCounts() {
		return slowCounts;
	}

	public void setSlowCounts(long[] slowCounts) {
		this.slowCounts = slowCounts;
	}
	
	/**
	 * Called by check while an execution is still open, so slow counts can exceed count.
	 */
	public void addSlowCount(int level) {
		this.slowCounts[level - 1]++;
	}

	public long getTotalMillis() {
		return totalMillis;
	}

	public void setTotalMillis(long totalMillis) {
		this.totalMillis = totalMillis;
	}

	public long getMinMillis() {
		return minMillis;
	}

	public void setMinMillis(long minMillis) {
		this.minMillis = minMillis;
	}

	public long getMaxMillis() {
		return maxMillis;
	}

	public void setMaxMillis(long maxMillis) {
		this.maxMillis = maxMillis;
	}
	
}
