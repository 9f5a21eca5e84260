package com.melrivex.quicksilver.user.type;

@Deprecated
public interface LoginHandler {

	/**
	 * Whether this handler can accept the login request
	 */
	boolean isAcceptable();

	/**
	 * Login
	 */
	void login();
}
