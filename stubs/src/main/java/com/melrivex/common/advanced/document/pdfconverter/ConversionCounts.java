package com.melrivex.common.advanced.document.pdfconverter;

/**
 * a snapshot of the PDF conversion counts: totals since start and what is going on now<br>
 * Replacement of the maker's library, written for this project.
 */
public class ConversionCounts {
	private final long success;
	private final long conversionFailed;
	private final long conversionTimeout;
	private final long queueOverflow;
	private final long queueTimeout;
	private final int currentRunning;
	private final int currentWaiting;
	private final int currentTimeout;
	private final int currentProcess;

	ConversionCounts(long success, long conversionFailed, long conversionTimeout, long queueOverflow, long queueTimeout,
			int currentRunning, int currentWaiting, int currentTimeout, int currentProcess) {
		this.success = success;
		this.conversionFailed = conversionFailed;
		this.conversionTimeout = conversionTimeout;
		this.queueOverflow = queueOverflow;
		this.queueTimeout = queueTimeout;
		this.currentRunning = currentRunning;
		this.currentWaiting = currentWaiting;
		this.currentTimeout = currentTimeout;
		this.currentProcess = currentProcess;
	}

	/**
	 * conversions that succeeded
	 */
	public long getSuccess() {
		return success;
	}

	/**
	 * conversions that failed
	 */
	public long getConversionFailed() {
		return conversionFailed;
	}

	/**
	 * conversions that ran longer than allowed
	 */
	public long getConversionTimeout() {
		return conversionTimeout;
	}

	/**
	 * conversions refused because the queue was full
	 */
	public long getQueueOverflow() {
		return queueOverflow;
	}

	/**
	 * conversions that waited in the queue longer than allowed
	 */
	public long getQueueTimeout() {
		return queueTimeout;
	}

	/**
	 * conversions running now
	 */
	public int getCurrentRunning() {
		return currentRunning;
	}

	/**
	 * conversions waiting in the queue now
	 */
	public int getCurrentWaiting() {
		return currentWaiting;
	}

	/**
	 * conversions that timed out, were not killed and still run
	 */
	public int getCurrentTimeout() {
		return currentTimeout;
	}

	/**
	 * converter processes running now (always 0 for the stand-in, which starts none)
	 */
	public int getCurrentProcess() {
		return currentProcess;
	}
}
