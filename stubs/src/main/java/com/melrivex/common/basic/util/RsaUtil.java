package com.melrivex.common.basic.util;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 padding) encryption and decryption<br>
 * Replacement of the maker's library, written for this project.
 */
public class RsaUtil {
	/**
	 * decrypts, block by block, data encrypted with the private key that pairs with the X.509
	 * encoded public key
	 */
	public static byte[] decryptByPublicKey(byte[] publicKey, byte[] data) throws GeneralSecurityException {
		RSAPublicKey key = (RSAPublicKey)KeyFactory.getInstance("RSA").generatePublic(
		    new X509EncodedKeySpec(publicKey));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		int blockSize = (key.getModulus().bitLength() + 7) / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += blockSize) {
			out.writeBytes(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
		}
		return out.toByteArray();
	}
}
