package com.melrivex.common.basic.util;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

/**
 * files on a Samba (SMB/CIFS) share, through jcifs. A path is "host/share/dir/file" (or an
 * "smb://" URL); the user name may carry a domain as "DOMAIN\\user" or "DOMAIN;user". No such share
 * can be had on this machine, so this hands on to jcifs without being exercised here.<br>
 * Replacement of the maker's library, written for this project.
 */
public class SambaUtil {
	/**
	 * the jcifs file of the path with the credentials
	 */
	public static SmbFile getFile(String path, String userName, String password) {
		String url = path.startsWith("smb://") ? path : "smb://" + path.replace('\\', '/').replaceAll("^/+", "");
		String domain = null;
		String user = userName;
		if (user != null) {
			int index = Math.max(user.indexOf('\\'), user.indexOf(';'));
			if (index >= 0) {
				domain = user.substring(0, index);
				user = user.substring(index + 1);
			}
		}
		try {
			return new SmbFile(url, new NtlmPasswordAuthentication(domain, user, password));
		} catch (MalformedURLException e) {
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, url);
		}
	}

	/**
	 * whether the file exists on the share
	 */
	public static boolean exists(String path, String userName, String password) {
		try {
			return getFile(path, userName, password).exists();
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, path);
		}
	}

	/**
	 * a stream reading the file on the share; null if the file does not exist
	 */
	public static InputStream openInputStream(String path, String userName, String password) {
		SmbFile file = getFile(path, userName, password);
		try {
			return file.exists() ? file.getInputStream() : null;
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, path);
		}
	}

	/**
	 * a stream writing (replacing) the file on the share, its directories created first
	 */
	public static OutputStream openOutputStream(String path, String userName, String password) {
		SmbFile file = getFile(path, userName, password);
		try {
			String parent = file.getParent();
			if (parent != null) {
				SmbFile dir = new SmbFile(parent, (NtlmPasswordAuthentication)file.getPrincipal());
				if (!dir.exists()) {
					dir.mkdirs();
				}
			}
			return file.getOutputStream();
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, path);
		}
	}
}
