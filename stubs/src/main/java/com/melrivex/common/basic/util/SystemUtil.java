package com.melrivex.common.basic.util;

/**
 * facts about the operating system<br>
 * Replacement of the maker's library, written for this project.
 */
public class SystemUtil {
	/**
	 * whether the operating system is Linux
	 */
	public static boolean isLinux() {
		return System.getProperty("os.name", "").toLowerCase().contains("linux");
	}
}
