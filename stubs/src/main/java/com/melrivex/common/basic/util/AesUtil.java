package com.melrivex.common.basic.util;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption (ECB mode, PKCS#5 padding) with a 16, 24 or 32 byte key<br>
 * Replacement of the maker's library, written for this project.
 */
public class AesUtil {
	private static byte[] run(int mode, byte[] key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new SystemException(BasicExceptionCode.UNEXPECTED, e);
		}
	}

	/**
	 * the text's UTF-8 bytes encrypted with the key
	 */
	public static byte[] encrypt(byte[] key, String text) {
		return run(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * the data decrypted with the key
	 */
	public static byte[] decrypt(byte[] key, byte[] data) {
		return run(Cipher.DECRYPT_MODE, key, data);
	}
}
