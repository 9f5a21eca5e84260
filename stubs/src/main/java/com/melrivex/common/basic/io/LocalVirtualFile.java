/*
 * Wraps a local File: exists() counts only regular files, and a failed open throws SystemException
 * FILE_NOT_FOUND.
 */
package com.melrivex.common.basic.io;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * a file of the local file system<br>
 * Replacement of the maker's library, written for this project.
 */
public class LocalVirtualFile implements VirtualFile {
	private final File file;

	public LocalVirtualFile(File file) {
		this.file = file;
	}

	@Override
	public boolean exists() {
		return file.isFile();
	}

	@Override
	public long length() {
		return file.length();
	}

	@Override
	public long lastModified() {
		return file.lastModified();
	}

	@Override
	public InputStream openInputStream() {
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			throw new SystemException(BasicExceptionCode.FILE_NOT_FOUND, e, file.getAbsolutePath());
		}
	}
}
