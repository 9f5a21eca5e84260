package com.melrivex.common.advanced.sms;

/**
 * a short message to send<br>
 * Replacement of the maker's library, written for this project.
 */
public class OutMessage {
	private String mobile;
	private String content;

	/**
	 * the receiver's mobile number
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * sets the receiver's mobile number
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * the text
	 */
	public String getContent() {
		return content;
	}

	/**
	 * sets the text
	 */
	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "OutMessage[mobile=" + mobile + ", content=" + content + "]";
	}
}
