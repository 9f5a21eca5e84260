package com.melrivex.quicksilver.toolset.pack.common.exception;

/**
 * Stops a job. Its message is the text shown to the user as the result of the job, and
 * ExceptionUtil.getResultMessage puts it in place of the job's generic failure text.<br>
 * Written for this project; the commit lacked this class.
 */
public class QuitException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception.
	 * 
	 * @param message the text shown to the user
	 */
	public QuitException(String message) {
		super(message);
	}

	/**
	 * Creates the exception.
	 * 
	 * @param message the text shown to the user
	 * @param cause the error that stopped the job; it goes to the log
	 */
	public QuitException(String message, Throwable cause) {
		super(message, cause);
	}
}
