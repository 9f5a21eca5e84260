package com.melrivex.common.advanced.document.pdfconverter;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * runs the local PDF conversions: at most maxConcurrent at a time, at most maxQueueLength waiting,
 * none waiting longer than maxWaitingTime or running longer than maxRunningTime (seconds); a
 * conversion that runs too long is interrupted when killTimeoutProcess is set. Counts every
 * outcome for ConversionStatistics.<br>
 * Replacement of the maker's library, written for this project.
 */
public class PdfTaskManager {
	/**
	 * one conversion
	 */
	interface Task {
		void run() throws Exception;
	}

	private static final Object lock = new Object();
	private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "pdf-conversion");
		t.setDaemon(true);
		return t;
	});

	private static boolean enabled = true;
	private static boolean killTimeoutProcess = false;
	private static int maxConcurrent = 2;
	private static int maxRunningTime = 300;
	private static int maxWaitingTime = 600;
	private static int maxQueueLength = 100;

	private static long success;
	private static long conversionFailed;
	private static long conversionTimeout;
	private static long queueOverflow;
	private static long queueTimeout;
	private static int currentRunning;
	private static int currentWaiting;
	private static int currentTimeout;

	/**
	 * whether local conversion is allowed; when not, conversions are refused
	 */
	public static void setEnabled(boolean enabled) {
		synchronized (lock) {
			PdfTaskManager.enabled = enabled;
			lock.notifyAll();
		}
	}

	/**
	 * whether a conversion that runs too long is interrupted
	 */
	public static void setKillTimeoutProcess(boolean killTimeoutProcess) {
		synchronized (lock) {
			PdfTaskManager.killTimeoutProcess = killTimeoutProcess;
		}
	}

	/**
	 * the number of conversions that may run at a time
	 */
	public static void setMaxConcurrent(int maxConcurrent) {
		synchronized (lock) {
			PdfTaskManager.maxConcurrent = Math.max(1, maxConcurrent);
			lock.notifyAll();
		}
	}

	/**
	 * the seconds that a conversion may run
	 */
	public static void setMaxRunningTime(int maxRunningTime) {
		synchronized (lock) {
			PdfTaskManager.maxRunningTime = maxRunningTime;
		}
	}

	/**
	 * the seconds that a conversion may wait in the queue
	 */
	public static void setMaxWaitingTime(int maxWaitingTime) {
		synchronized (lock) {
			PdfTaskManager.maxWaitingTime = maxWaitingTime;
		}
	}

	/**
	 * the number of conversions that may wait in the queue
	 */
	public static void setMaxQueueLength(int maxQueueLength) {
		synchronized (lock) {
			PdfTaskManager.maxQueueLength = maxQueueLength;
		}
	}

	static ConversionCounts getCounts() {
		synchronized (lock) {
			return new ConversionCounts(success, conversionFailed, conversionTimeout, queueOverflow, queueTimeout,
					currentRunning, currentWaiting, currentTimeout, 0);
		}
	}

	/**
	 * runs the conversion within the limits, in the caller's stead
	 */
	static void run(Task task) {
		long runningSeconds;
		boolean kill;
		synchronized (lock) {
			if (!enabled) {
				throw new IllegalStateException("Local PDF conversion is disabled.");
			}
			if (currentRunning >= maxConcurrent && currentWaiting >= maxQueueLength) {
				queueOverflow++;
				throw new IllegalStateException("PDF conversion queue is full (" + maxQueueLength + ").");
			}
			currentWaiting++;
			long deadline = System.currentTimeMillis() + maxWaitingTime * 1000L;
			try {
				while (currentRunning >= maxConcurrent || !enabled) {
					if (!enabled) {
						throw new IllegalStateException("Local PDF conversion is disabled.");
					}
					long left = deadline - System.currentTimeMillis();
					if (left <= 0) {
						queueTimeout++;
						throw new IllegalStateException("PDF conversion waited longer than " + maxWaitingTime + "s in the queue.");
					}
					lock.wait(left);
				}
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IllegalStateException("Interrupted while waiting for PDF conversion.", e);
			}
			finally {
				currentWaiting--;
			}
			currentRunning++;
			runningSeconds = maxRunningTime;
			kill = killTimeoutProcess;
		}
		// state of the work, guarded by lock: 0 running, 1 ended, 2 timed out and still running
		int[] state = new int[1];
		Future<?> future = executor.submit(() -> {
			try {
				task.run();
				return null;
			}
			finally {
				synchronized (lock) {
					if (state[0] == 2) {
						currentTimeout--;
					}
					state[0] = 1;
				}
			}
		});
		try {
			if (runningSeconds > 0) {
				future.get(runningSeconds, TimeUnit.SECONDS);
			}
			else {
				future.get();
			}
			synchronized (lock) {
				success++;
			}
		}
		catch (TimeoutException e) {
			synchronized (lock) {
				conversionTimeout++;
				if (!kill && state[0] == 0) {
					state[0] = 2;
					currentTimeout++;
				}
			}
			if (kill) {
				future.cancel(true);
			}
			throw new IllegalStateException("PDF conversion ran longer than " + runningSeconds + "s.");
		}
		catch (ExecutionException e) {
			synchronized (lock) {
				conversionFailed++;
			}
			throw new IllegalStateException("PDF conversion failed: " + e.getCause().getMessage(), e.getCause());
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			future.cancel(true);
			synchronized (lock) {
				conversionFailed++;
			}
			throw new IllegalStateException("Interrupted during PDF conversion.", e);
		}
		finally {
			synchronized (lock) {
				currentRunning--;
				lock.notifyAll();
			}
		}
	}
}
