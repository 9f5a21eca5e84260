package com.melrivex.common.basic.http.authorization;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * reads the value of an HTTP "Authorization" header<br>
 * Replacement of the maker's library, written for this project.
 */
public class AuthorizationParser {
	/**
	 * the credentials of the header value: a BasicAuthorization for "Basic base64(user:password)";
	 * null for no header, another scheme or an unreadable value
	 */
	public static Authorization parse(String headerValue) {
		if (headerValue == null) {
			return null;
		}
		String value = headerValue.trim();
		int blank = value.indexOf(' ');
		if (blank < 0 || !value.substring(0, blank).equalsIgnoreCase("Basic")) {
			return null;
		}
		String pair;
		try {
			pair = new String(Base64.getDecoder().decode(value.substring(blank + 1).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int colon = pair.indexOf(':');
		if (colon < 0) {
			return null;
		}
		return new BasicAuthorization(pair.substring(0, colon), pair.substring(colon + 1));
	}
}
