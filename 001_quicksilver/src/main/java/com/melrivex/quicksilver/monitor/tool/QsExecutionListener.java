/*
 * Reports one execution type's lifecycle to ExecutionMonitor and logs it: onBegin registers an
 * execution and returns its serial, which the caller later passes to onSuccess or onError to end
 * it, while ExecutionMonitor's timer calls onSlow as it still runs. Subclasses add work after an
 * end through the two empty hooks.
 */
package com.melrivex.quicksilver.monitor.tool;

import com.melrivex.common.advanced.type.ExecutionInfo;
import com.melrivex.common.advanced.type.ExecutionListener;
import com.melrivex.common.basic.exception.ThreadUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The default execution listener in Quick Silver.
 */
public class QsExecutionListener<T extends ExecutionInfo> implements ExecutionListener<T> {
	
	private Logger logger;
	private String type;
	private String lowerType;
	private long[] thresholds;
	
	public QsExecutionListener(String type, long[] thresholds) {
		// One logger per type, e.g. "Qs.Monitor.Sql", so each type's log level can be set
		// separately.
		this.logger = LoggerFactory.getLogger("Qs.Monitor." + type);
		this.type = type;
		this.lowerType = type.toLowerCase();
		this.thresholds = thresholds;
	}
	
	public long[] getThresholds() {
		return thresholds;
	}
	
	public long onBegin(T info) {
		long serial = ExecutionMonitor.begin(type, info);
		if (logger.isTraceEnabled()) {
			logger.trace("[Execution] {} begin: serial={}, {}", lowerType, serial, info);
		}
		return serial;
	}

	public void onSuccess(long serial) {
		ExecutionState<T> exec = ExecutionMonitor.end(type, serial);
		// getSlowLevel holds the highest level reached during the whole run, including levels
		// first seen by check, so a run that was ever slow ends with a warning.
		int slowLevel = exec.getSlowLevel();
		if (slowLevel > 0) {
			logger.warn("[Execution] {} success: serial={}, time={}ms, slowLevel={}, {}",
					lowerType, serial, exec.getTimeCost(), slowLevel, exec.getInfo());
		} else if (logger.isDebugEnabled()) {
			logger.debug("[Execution] {} success: serial={}, time={}ms, {}",
					lowerType, serial, exec.getTimeCost(), exec.getInfo());
		}
		
		onSuccessAfter(exec);
	}
	
	protected void onSuccessAfter(ExecutionState<T> exec) {
		
	}

	public void onError(long serial, Throwable e) {
		ExecutionState<T> exec = ExecutionMonitor.end(type, serial);
		logger.error("[Execution] {} error: serial={}, time={}ms, {}",
				lowerType, serial, exec.getTimeCost(), exec.getInfo());
		onErrorAfter(exec, e);
	}
	
	protected void onErrorAfter(ExecutionState<T> exec, Throwable e) {
		
	}

	public void onSlow(ExecutionState<T> exec, long millis) {
		logger.warn("[Execution] {} slow: serial={}, time={}ms, slowLevel={}, thread={}, {}",
				lowerType, exec.getSerial(), millis, exec.getSlowLevel(), exec.getThreadName(), exec.getInfo());
		// Only at level 3 with trace enabled is the executing thread's stack dumped, showing where
		// a very slow run currently is.
		if (exec.getSlowLevel() == 3 && logger.isTraceEnabled()) {
			logger.trace("[Execution] {} slow: serial={}, time={}ms, slowLevel={}, thread={}, {}",
					lowerType, exec.getSerial(), millis, exec.getSlowLevel(), exec.getThreadName(), exec.getInfo());
			logger.trace("[Execution] Stack trace:\n{}", ThreadUtil.getStackTrace(exec.getThread()));
		}
	}

}
