package com.melrivex.quicksilver.toolset.common.util;

import java.io.File;

/**
 * The operating system utility.<br>
 * Written for this project; the commit lacked this class.
 */
public class OsUtil {

	/**
	 * Returns the separator of class path entries on this system: ';' on Windows, ':' elsewhere.
	 * 
	 * @return the class path separator
	 */
	public static char getClassPathSeparator() {
		return File.pathSeparatorChar;
	}
}
