package com.melrivex.quicksilver.user.type;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

/**
 * What a login is made with, for OnlineUserService.login: the request whose session logs in, and
 * either the user id (already verified) or login name and password (to be verified). The
 * verification that lets the user in sets the user id and records how it was done (auth type and
 * source), which the login log keeps.
 */
public class LoginOptions {
	private HttpServletRequest request;
	private UUID userId;
	private String loginName;
	private String password;
	private String language;
	private String authType;
	private String authSource;

	/**
	 * The request whose session and address the login is recorded for.
	 */
	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * Id of the user who logs in; null until a verification sets it when logging in by name and
	 * password.
	 */
	public UUID getUserId() {
		return userId;
	}

	public void setUserId(UUID userId) {
		this.userId = userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Language of the session, e.g. "en-us"; empty means the user's last login language.
	 */
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * How the user was verified: "Default" (own password), "Http", "ActiveDirectory",
	 * "CustomVerifier" or "OuterLogin".
	 */
	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	/**
	 * Who verified the user: a verify URL, a directory's domain and server, or a verifier class.
	 */
	public String getAuthSource() {
		return authSource;
	}

	public void setAuthSource(String authSource) {
		this.authSource = authSource;
	}
}
