package com.melrivex.common.basic.exception;

/**
 * loads the message text of an exception code<br>
 * Replacement of the maker's library, written for this project.
 */
public interface MessageLoader {
	/**
	 * message text registered for the code, with ${n} placeholders, or null if none
	 */
	String load(String code);
}
