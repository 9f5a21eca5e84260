package com.melrivex.common.advanced.sms;

/**
 * what the gateway answered to a message<br>
 * Replacement of the maker's library, written for this project.
 */
public class OutResult {
	/** the status of a message that the gateway accepted */
	public static final int STATUS_SENT = 1;
	/** the status of a message that the gateway refused */
	public static final int STATUS_FAILED = 0;

	private final int status;
	private final String content;

	/**
	 * a result with the status and the gateway's answer text
	 */
	public OutResult(int status, String content) {
		this.status = status;
		this.content = content;
	}

	/**
	 * 1 when the message was sent, otherwise it was not
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * the gateway's answer text
	 */
	public String getContent() {
		return content;
	}
}
