package com.melrivex.common.basic.util;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * message digests, such as "SHA1" or "MD5"<br>
 * Replacement of the maker's library, written for this project.
 */
public class MessageDigestUtil {
	private static MessageDigest getInstance(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new SystemException(BasicExceptionCode.UNEXPECTED, e, algorithm);
		}
	}

	/**
	 * digest of the bytes by the algorithm, such as "SHA1" or "MD5"
	 */
	public static byte[] digest(byte[] bytes, String algorithm) {
		return getInstance(algorithm).digest(bytes);
	}

	/**
	 * digest of the file's content by the algorithm
	 */
	public static byte[] digest(File file, String algorithm) {
		MessageDigest digest = getInstance(algorithm);
		try (InputStream in = new DigestInputStream(new FileInputStream(file), digest)) {
			in.transferTo(java.io.OutputStream.nullOutputStream());
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, file.getPath());
		}
		return digest.digest();
	}

	/**
	 * Base64 text of the digest of the bytes
	 */
	public static String digestToBase64(byte[] bytes, String algorithm) {
		return Base64Util.encode(digest(bytes, algorithm));
	}

	/**
	 * Base64 text of the digest of the text's UTF-8 bytes; null stays null
	 */
	public static String digestToBase64(String text, String algorithm) {
		return text == null ? null : digestToBase64(text.getBytes(StandardCharsets.UTF_8), algorithm);
	}

	/**
	 * Base64 text of the digest of the file's content
	 */
	public static String digestToBase64(File file, String algorithm) {
		return Base64Util.encode(digest(file, algorithm));
	}
}
