package com.melrivex.quicksilver.message.type;

import java.io.Serializable;

/**
 * One recipient of a system email: the address and the display name (which may be empty).
 */
public class EmailAccount implements Serializable {
	private static final long serialVersionUID = 1L;

	private String email;
	private String name;

	public EmailAccount(String email, String name) {
		this.email = email;
		this.name = name;
	}

	/**
	 * The email address, e.g. "a@example.com".
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * The display name, or null/empty for none.
	 */
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name == null || name.isEmpty() ? email : name + "<" + email + ">";
	}
}
