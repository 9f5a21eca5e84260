/*
 * Tracks running executions of six types so slow ones are reported while still running and timed
 * when they finish. initialize builds one listener per type with configured thresholds and starts
 * a timer. A listener's begin stores an ExecutionState under its type and a per-type serial; end
 * removes it, stamps the end time and adds its cost to per-code statistics. Each second check
 * scans the open executions, raises their slow level as deadlines pass and hands newly slow ones
 * to their listener. The static maps are shared state guarded by the class lock.
 */
package com.melrivex.quicksilver.monitor.tool;

import com.melrivex.common.advanced.db.monitor.SqlInfo;
import com.melrivex.common.advanced.db.monitor.SqlListenerHome;
import com.melrivex.common.advanced.transaction.monitor.TransactionInfo;
import com.melrivex.common.advanced.transaction.monitor.TransactionListenerHome;
import com.melrivex.common.advanced.type.ExecutionInfo;
import com.melrivex.quicksilver.application.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The execution monitor.
 */
public class ExecutionMonitor {
	
	private static final Logger logger = LoggerFactory.getLogger(ExecutionMonitor.class);
	
	/**
	 * Serials start at 1 and are unique only within one type.
	 */
	private static final Map<String, AtomicLong> serials = new HashMap<String, AtomicLong>();
	private static final Map<String, QsExecutionListener<? extends ExecutionInfo>> listeners =
			new HashMap<String, QsExecutionListener<? extends ExecutionInfo>>();
	/**
	 * Open executions keyed as type + "-" + serial, e.g. "Sql-42", held from begin until end.
	 */
	private static final Map<String, ExecutionState<? extends ExecutionInfo>> executions =
			new HashMap<String, ExecutionState<? extends ExecutionInfo>>();
	private static final Map<String, Map<String, ExecutionStatistics>> stastictics =
			new HashMap<String, Map<String, ExecutionStatistics>>();
	
	private static final long scheduleInterval = 1000; // 1s
	/**
	 * Exceeding this only logs a warning in check; nothing is evicted.
	 */
	private static final int capacity = 10000;
	
	private static Timer timer = null;
	
	/**
	 * Inner timer task for execution monitor.
	 */
	private static class SlowExecutionDetectTask extends TimerTask {

		@Override
		public void run() {
			try {
				check();
			} catch (Throwable e) {
				logger.error("Failed to run slow execution detect task", e);
			} finally {
				// Rescheduling in finally keeps detection going after a failed check, and chaining
				// one-shot tasks leaves a second between the end of one check and the next.
				timer.schedule(new SlowExecutionDetectTask(), scheduleInterval);
			}
		}
		
	}
	
	/**
	 * Initializes execution monitor, including initializing all execution listeners (with thresholds from Configuration)
	 * and starting a timer to detect slow executions.
	 */
	public static synchronized void initialize() {
		// Calling initialize again replaces the listeners, but the timer is created only once.
		long[] thresholds = Configuration.getMonitorThresholdMillis(ExecutionTypes.API);
		QsExecutionListener<TransactionInfo> listener1 =
				new QsExecutionListener<TransactionInfo>(ExecutionTypes.API, thresholds);
		listeners.put(ExecutionTypes.API, listener1);
		
		thresholds = Configuration.getMonitorThresholdMillis(ExecutionTypes.ACTION);
		QsExecutionListener<TransactionInfo> listener2 =
				new QsExecutionListener<TransactionInfo>(ExecutionTypes.ACTION, thresholds);
		listeners.put(ExecutionTypes.ACTION, listener2);
		
		thresholds = Configuration.getMonitorThresholdMillis(ExecutionTypes.SERVICE);
		QsExecutionListener<TransactionInfo> listener3 =
				new QsExecutionListener<TransactionInfo>(ExecutionTypes.SERVICE, thresholds);
		listeners.put(ExecutionTypes.SERVICE, listener3);
		
		thresholds = Configuration.getMonitorThresholdMillis(ExecutionTypes.DAO);
		QsExecutionListener<TransactionInfo> listener4 =
				new QsExecutionListener<TransactionInfo>(ExecutionTypes.DAO, thresholds);
		listeners.put(ExecutionTypes.DAO, listener4);
		
		thresholds = Configuration.getMonitorThresholdMillis(ExecutionTypes.TRANSACTION);
		QsExecutionListener<TransactionInfo> listener5 =
				new QsExecutionListener<TransactionInfo>(ExecutionTypes.TRANSACTION, thresholds);
		listeners.put(ExecutionTypes.TRANSACTION, listener5);
		// Registering with TransactionListenerHome, and with SqlListenerHome below, lets the
		// common library's hooks report to these listeners.
		TransactionListenerHome.setListener(listener5);
		
		thresholds = Configuration.getMonitorThresholdMillis(ExecutionTypes.SQL);
		QsExecutionListener<SqlInfo> listener6 =
				new QsExecutionListener<SqlInfo>(ExecutionTypes.SQL, thresholds);
		listeners.put(ExecutionTypes.SQL, listener6);
		SqlListenerHome.setListener(listener6);
		
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new SlowExecutionDetectTask(), scheduleInterval);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static synchronized <T extends ExecutionInfo> QsExecutionListener<T> getListener(String type) {
		return (QsExecutionListener<T>)listeners.get(type);
	}
	
	public static synchronized <T extends ExecutionInfo> long begin(String type, T info) {
		@SuppressWarnings("unchecked")
		QsExecutionListener<T> listener = (QsExecutionListener<T>)listeners.get(type);
		// Unknown types are refused, so initialize must run before any execution begins.
		if (listener == null) {
			throw new IllegalArgumentException("Invalid listener type: " + type);
		}
		AtomicLong gen = serials.get(type);
		if (gen == null) {
			gen = new AtomicLong();
			serials.put(type, gen);
		}
		
		ExecutionState<T> exec = new ExecutionState<T>();
		exec.setType(type);
		exec.setSerial(gen.incrementAndGet());
		exec.setThread(Thread.currentThread());
		// Thresholds {1000, 3000, 10000} with start 5000 give deadlines {6000, 8000, 15000}; a
		// threshold of zero or less becomes Long.MAX_VALUE and never fires.
		exec.setStartTime(System.currentTimeMillis(), listener.getThresholds());
		exec.setInfo(info);
		
		executions.put(type + "-" + exec.getSerial(), exec);
		return exec.getSerial();
	}
	
	@SuppressWarnings("unchecked")
	public static synchronized <T extends ExecutionInfo> ExecutionState<T> end(String type, long serial) {
		// Null when the serial is unknown or was already ended.
		ExecutionState<T> exec = (ExecutionState<T>)executions.remove(type + "-" + serial);
		if (exec != null) {
			long now = System.currentTimeMillis();
			exec.setEndTime(now);
			// Returns a level only when it rises past the recorded one, so a level that check
			// already counted is not counted again here.
			int slowLevel = exec.refreshSlowLevel(now);
			ExecutionStatistics detail = getDetailStatistics(exec.getType(), exec.getInfo().getCode());
			if (detail != null) {
				detail.addExecution(exec.getTimeCost(), slowLevel);
			}
		}
		return exec;
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends ExecutionInfo> void check() {
		long now = System.currentTimeMillis();
		List<ExecutionState<T>> timeoutItems = new ArrayList<ExecutionState<T>>();
		int size = 0;
		// Only the scan holds the lock; listeners are called afterwards so their logging does not
		// block begin and end.
		synchronized (ExecutionMonitor.class) {
			for (ExecutionState<T> exec : (Collection<ExecutionState<T>>)(Collection<?>)executions.values()) {
				// Each level is reported once: with start 0 and deadlines {1000, 3000, 10000} this
				// returns 1 at 1500, 0 at 2500 and 2 at 3500.
				int slowLevel = exec.refreshSlowLevel(now);
				if (slowLevel > 0) {
					timeoutItems.add(exec);
					ExecutionStatistics detail = getDetailStatistics(exec.getType(), exec.getInfo().getCode());
					if (detail != null) {
						detail.addSlowCount(slowLevel);
					}
				}
			}
			size = executions.size();
		}
		
		// Oldest start time first.
		Collections.sort(timeoutItems);
		for (ExecutionState<T> exec : timeoutItems) {
			QsExecutionListener<T> listener = (QsExecutionListener<T>)listeners.get(exec.getType());
			// Elapsed time uses the scan's now, so it matches the level just computed.
			long millis = now - exec.getStartTime();
			listener.onSlow(exec, millis);
		}
		
		if (size > capacity) {
			logger.warn("Too many executions: count={}", size);
		} else {
			logger.trace("Check executions: count={}", size);
		}
	}
	
	/**
	 * A new list, but holding the same live ExecutionStatistics objects.
	 */
	public static synchronized List<ExecutionStatistics> getStatistics(String type) {
		Map<String, ExecutionStatistics> subMap = stastictics.get(type);
		if (subMap == null) {
			return new ArrayList<ExecutionStatistics>();
		}
		return new ArrayList<ExecutionStatistics>(subMap.values());
	}
	
	/**
	 * Runs only under the class lock, from end and check; creates the type map and the code entry
	 * on first use, and skips null codes.
	 */
	private static ExecutionStatistics getDetailStatistics(String type, String code) {
		if (code == null) {
			return null;
		}
		Map<String, ExecutionStatistics> subMap = stastictics.get(type);
		if (subMap == null) {
			subMap = new HashMap<String, ExecutionStatistics>();
			stastictics.put(type, subMap);
		}
		ExecutionStatistics detail = subMap.get(code);
		if (detail == null) {
			detail = new ExecutionStatistics(code);
			subMap.put(code, detail);
		}
		return detail;
	}
	
}
