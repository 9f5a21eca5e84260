package com.melrivex.common.basic.io;

import java.io.InputStream;

/**
 * a file that may be local or on a share<br>
 * Replacement of the maker's library, written for this project.
 */
public interface VirtualFile {
	/**
	 * whether the file exists
	 */
	boolean exists();

	/**
	 * the size of the file in bytes
	 */
	long length();

	/**
	 * the time of the last change, in milliseconds since 1970
	 */
	long lastModified();

	/**
	 * a new stream reading the file
	 */
	InputStream openInputStream();
}
