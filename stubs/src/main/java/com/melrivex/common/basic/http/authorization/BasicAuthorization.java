package com.melrivex.common.basic.http.authorization;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * HTTP basic authentication: user name and password<br>
 * Replacement of the maker's library, written for this project.
 */
public class BasicAuthorization implements Authorization {
	private final String userName;
	private final String password;

	public BasicAuthorization(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	/**
	 * the user name
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * "Basic " and the Base64 of "userName:password" in UTF-8
	 */
	@Override
	public String getHeaderValue() {
		String pair = (userName == null ? "" : userName) + ":" + (password == null ? "" : password);
		return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
	}
}
