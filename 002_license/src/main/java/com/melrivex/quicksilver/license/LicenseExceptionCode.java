/*
 * Defines the message keys for license failures and registers an English template for each with
 * DefaultMessageLoader in a static initializer. The ${0} placeholders are filled from the argument
 * arrays LicenseReader passes, the file name or the expire date.
 */
package com.melrivex.quicksilver.license;

import com.melrivex.common.basic.exception.DefaultMessageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * exception codes of license operations
 */
public class LicenseExceptionCode {
	/**
	 * Calling toString keeps these from being compile-time constants, so reading any of them
	 * initializes the class and runs the registration block below.
	 */
	public static final String LICENSE_INVALID = "License.Invalid".toString();
	public static final String LICENSE_EXPIRED = "License.Expired".toString();
	public static final String LICENSE_ADDRESS_NOT_MATCH = "License.AddressNotMatch".toString();

	static {
		Map<String, String> map = new HashMap<String, String>();
		map.put(LICENSE_INVALID,
		    "License file ${0} is invalid. It may be corrupted or modified.");
		map.put(LICENSE_EXPIRED, "License has expired on ${0}");
		map.put(LICENSE_ADDRESS_NOT_MATCH, "License's IP or MAC address does not match local computer's.");
		DefaultMessageLoader.addMessages(map);
	}
}
