package com.melrivex.quicksilver.integration.model;

import java.io.Serializable;
import java.util.UUID;

/**
 * An access token issued to an outside caller of the open API (for example through
 * "token/apply"). It lives in the TokenStore and times out after timeoutSeconds without access.
 */
public class Token implements Serializable {
	private static final long serialVersionUID = 1L;

	private UUID id;
	private String type;
	private UUID accountId;
	private String accountName;
	private String language;
	private int timeoutSeconds;
	private String jocketId;

	/**
	 * Token id; null until TokenService.create gives it one (an id set before is kept).
	 */
	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	/**
	 * Token type, the code of its TokenConfig (e.g. "User").
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Id of the account that holds the token (the user id for a "User" token).
	 */
	public UUID getAccountId() {
		return accountId;
	}

	public void setAccountId(UUID accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * Language of the calls made with this token, e.g. "en-us".
	 */
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Idle seconds after which the token times out; 0 until the TokenConfig's default is applied.
	 */
	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}

	public void setTimeoutSeconds(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}

	/**
	 * Id of the mobile Jocket connection opened with this token, or null.
	 */
	public String getJocketId() {
		return jocketId;
	}

	public void setJocketId(String jocketId) {
		this.jocketId = jocketId;
	}

	@Override
	public String toString() {
		return "{id=" + id + ", type=" + type + ", accountId=" + accountId + ", accountName=" + accountName + "}";
	}
}
