package com.melrivex.common.basic.io;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.SambaUtil;

import java.io.IOException;
import java.io.InputStream;

import jcifs.smb.SmbFile;

/**
 * a file on a Samba (SMB/CIFS) share, through jcifs (see SambaUtil for the path and user name
 * forms). No such share can be had on this machine, so this hands on to jcifs without being
 * exercised here.<br>
 * Replacement of the maker's library, written for this project.
 */
public class SambaVirtualFile implements VirtualFile {
	private final SmbFile file;
	private final String path;

	public SambaVirtualFile(String path, String userName, String password) {
		this.path = path;
		this.file = SambaUtil.getFile(path, userName, password);
	}

	@Override
	public boolean exists() {
		try {
			return file.exists() && file.isFile();
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, path);
		}
	}

	@Override
	public long length() {
		try {
			return file.length();
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, path);
		}
	}

	@Override
	public long lastModified() {
		try {
			return file.lastModified();
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, path);
		}
	}

	@Override
	public InputStream openInputStream() {
		try {
			return file.getInputStream();
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, path);
		}
	}
}
