package com.melrivex.common.basic.util;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * message digests<br>
 * Replacement of the maker's library, written for this project.
 */
public class MessageDigestUtil {
	/**
	 * digest of the bytes by the algorithm, such as "SHA1" or "MD5"
	 */
	public static byte[] digest(byte[] bytes, String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm).digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new SystemException(BasicExceptionCode.IO, e);
		}
	}
}
