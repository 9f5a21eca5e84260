/*
 * Reads a file fully into memory once, at construction, and keeps its bytes, name and
 * last-modified time so callers can use the content without going back to the file.
 */
package com.melrivex.quicksilver.misc.model;

import com.melrivex.common.basic.util.FileUtil;

import java.io.File;
import java.io.Serializable;

public class MemoryFileModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private long lastModified;
	private byte[] bytes;
	private String name;

	public MemoryFileModel(String path) {
		File file = new File(path);
		bytes = FileUtil.readBinaryFile(file);
		lastModified = file.lastModified();
		name = file.getName();
	}

	public long getLastModified() {
		return lastModified;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public String getName() {
		return name;
	}

	/**
	 * The length comes from the bytes read at construction, not from the file as it is now.
	 */
	public long getLength() {
		return bytes.length;
	}

}
