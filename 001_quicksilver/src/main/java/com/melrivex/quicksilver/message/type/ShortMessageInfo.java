package com.melrivex.quicksilver.message.type;

import java.io.Serializable;
import java.util.UUID;

/**
 * One short message to send: the receiving user, the mobile number and the text. When no mobile
 * is given, ShortMessageService.send takes the user's.
 */
public class ShortMessageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private UUID userId;
	private String mobile;
	private String content;

	/**
	 * The receiving user, or null when only a mobile number is given.
	 */
	public UUID getUserId() {
		return userId;
	}

	public void setUserId(UUID userId) {
		this.userId = userId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
