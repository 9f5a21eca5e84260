package com.melrivex.quicksilver.monitor.tool;

import com.melrivex.common.advanced.type.ExecutionInfo;

/**
 * State of an execution.
 */
class ExecutionState<T extends ExecutionInfo> implements Comparable<ExecutionState<T>> {
	
	// type and serial is the PK (composite).
	private String type; // Execution type.
	private long serial; // Sequential number of this execution in one type.
	private Thread thread; // the executing thread
	private String threadName; // name of the executing thread
	private T info; // execution info
	
	private long startTime; // start time, the timestamp (milliseconds) when execution started.
	private long endTime; // end time, the timestamp (milliseconds) when execution finished.
	private long[] deadlines; // Long.MAX_VALUE as unlimited.
	private int slowLevel; // slow level. the highest timed-out deadline is its slow level.
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public long getSerial() {
		return serial;
	}

	public void setSerial(long serial) {
		this.serial = serial;
	}
	
	public Thread getThread() {
		return thread;
	}

	public void setThread(Thread thread) {
		this.thread = thread;
		// The name is captured now, so logs show it even if the thread is renamed later.
		this.setThreadName(thread.getName());
	}
	
	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}
	
	public T getInfo() {
		return info;
	}

	public void setInfo(T info) {
		this.info = info;
	}
	
	public long getStartTime() {
		return startTime;
	}

	/**
	 * A threshold of 0 or less disables that level. Example: start 1000, thresholds {500, 0, 3000}
	 * give deadlines {1500, MAX, 4000}.
	 */
	public void setStartTime(long startTime, long[] thresholds) {
		this.startTime = startTime;
		deadlines = new long[thresholds.length];
		for (int i = 0; i < thresholds.length; i++) {
			deadlines[i] = (thresholds[i] <= 0L ? Long.MAX_VALUE : startTime + thresholds[i]);
		}
	}
	
	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	public long getTimeCost() {
		// -1 while the execution has not ended.
		return (endTime == 0 ? -1 : endTime - startTime);
	}
	
	public long[] getDeadlines() {
		return deadlines;
	}

	public void setDeadlines(long[] deadlines) {
		this.deadlines = deadlines;
	}

	public int getSlowLevel() {
		return slowLevel;
	}

	public void setSlowLevel(int slowLevel) {
		this.slowLevel = slowLevel;
	}
	
	/**
	 * Scans from the highest level down to just above the current one; the highest passed deadline
	 * wins. Returns the new level only when it rises, otherwise 0; the level never falls. Example:
	 * deadlines {1500, 2500, 4000}, now 3000, level 0 gives 2; a later call at 3500 gives 0.
	 */
	public int refreshSlowLevel(long now) {
		for (int i = deadlines.length; i > slowLevel; i--) {
			if (deadlines[i-1] < now) {
				slowLevel = i;
				return slowLevel;
			}
		}
		return 0;
	}

	@Override
	public int compareTo(ExecutionState<T> another) {
		return (int)(startTime - another.startTime);
	}
	
}
