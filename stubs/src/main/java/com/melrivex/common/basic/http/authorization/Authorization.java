package com.melrivex.common.basic.http.authorization;

/**
 * credentials of an HTTP "Authorization" header<br>
 * Replacement of the maker's library, written for this project.
 */
public interface Authorization {
	/**
	 * the value of the "Authorization" header, such as "Basic dXNlcjpwYXNz"
	 */
	String getHeaderValue();
}
