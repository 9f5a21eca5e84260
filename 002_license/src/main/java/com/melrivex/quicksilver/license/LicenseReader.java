/*
 * Loads a license file, checks its integrity, and verifies its terms against the clock and this
 * machine's network addresses. read splits the file into a 20-byte SHA-1 digest and an RSA block,
 * decrypts the block with the embedded public key, and deserializes a License only when the digest
 * of the plaintext matches. verify then rejects a license that has expired or whose IP or MAC
 * binding is not found on a local interface. main chains these for command-line use, and failures
 * surface as BusinessException with codes from LicenseExceptionCode.
 */
package com.melrivex.quicksilver.license;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.Base64Util;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.MessageDigestUtil;
import com.melrivex.common.basic.util.RsaUtil;
import com.melrivex.common.basic.util.SerializationUtil;
import com.melrivex.common.basic.util.StringUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * License file reader, with a command line entry point
 */
public class LicenseReader {
	private static final Logger logger = LoggerFactory.getLogger("Qs.License");
	/**
	 * Public key used by read to decrypt the license body, so a license file must be encrypted
	 * with the matching private key.
	 */
	public static final byte[] PUBLIC_KEY = Base64Util
	    .decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCrPKoqmiH3WkbMuQ84Zl1WARXklJ4nBhdfN2GsIZlgcXP5m4CqSIMKzhazTZAS3aJbngONMoPw/90cdrTqiBkHHNeKo1aU5TfOU5fuP9OmsqKAMIhoU1RZtxQEgie6EpNNA4oZiCpyMgnb94rSNv/x8w8+oBViwM5aR9dZ5dVjpQIDAQAB");

	/**
	 * reads and prints license.lic from the working directory<br>
	 * if the first argument is "verify" then also checks expire date and ip/mac address
	 */
	public static void main(String[] args) throws Exception {
		// Forces LicenseExceptionCode to initialize so its message templates are registered before
		// any license exception is raised.
		Class.forName("com.melrivex.quicksilver.license.LicenseExceptionCode");
		// Relative path, resolved against the process working directory.
		License license = read("license.lic");
		System.out.println(license);
		System.out.println("License read successfully.");
		if (args.length > 0 && "verify".equals(args[0])) {
			verify(license);
			System.out.println("License verified successfully.");
		}
	}

	/**
	 * read license from specified file
	 */
	public static License read(String fileName) {
		License license = null;
		try {
			byte[] bytes = FileUtil.readBinaryFile(fileName);
			// get digest
			byte[] storedDigest = new byte[20]; // SHA1
			byte[] encryptedBytes = new byte[bytes.length - storedDigest.length];
			System.arraycopy(bytes, 0, storedDigest, 0, storedDigest.length);
			System.arraycopy(bytes, storedDigest.length, encryptedBytes, 0, encryptedBytes.length);
			byte[] dectyptedBytes = RsaUtil.decryptByPublicKey(PUBLIC_KEY, encryptedBytes);
			byte[] computedDigest = MessageDigestUtil.digest(dectyptedBytes, "SHA1");
			// A digest mismatch leaves license null, which the check after the try turns into
			// LICENSE_INVALID without a cause.
			if (Arrays.equals(storedDigest, computedDigest)) {
				license = (License)SerializationUtil.deserialize(dectyptedBytes);
			}
		} catch (Exception e) {
			// Any failure, including I/O, decryption, deserialization or a ClassCastException from
			// the cast, is reported as LICENSE_INVALID with the file name as the message argument.
			throw new BusinessException(LicenseExceptionCode.LICENSE_INVALID, e, new Object[]{fileName});
		}
		if (license == null) {
			throw new BusinessException(LicenseExceptionCode.LICENSE_INVALID, new Object[]{fileName});
		}
		return license;
	}

	/**
	 * check license's ip address or mac address is same as local machine's
	 */
	public static boolean checkIpAndMacAddress(License license) {
		try {
			String ipAddress = license.getIpAddress();
			String macAddress = license.getMacAddress();
			// With no binding, the license is valid on any machine and the interfaces are never
			// enumerated.
			if (StringUtil.isEmpty(ipAddress) && StringUtil.isEmpty(macAddress)) {
				return true;
			}
			Set<String> ipAddresses = new HashSet<String>();
			Set<String> macAddresses = new HashSet<String>();
			Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
			while (ifaces.hasMoreElements()) {
				NetworkInterface iface = ifaces.nextElement();
				Enumeration<InetAddress> addresses = iface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					ipAddresses.add(address.getHostAddress());
					// getMacAddress returns null for addresses without a hardware address, so the
					// set may contain null, which never equals a non-empty license value.
					macAddresses.add(getMacAddress(address));
				}
			}
			// When both are set, both must match. The IP is compared as the exact getHostAddress
			// string, for example 192.168.0.10.
			if (!StringUtil.isEmpty(ipAddress) && !ipAddresses.contains(ipAddress)) {
				logger.debug("License IP address not match: license={}, host={}", ipAddress, ipAddresses);
				return false;
			}
			// Only the license value is upper-cased, so 0a-1b-2c-3d-4e-5f matches a local
			// 0A-1B-2C-3D-4E-5F, but a colon-separated value never matches.
			if (!StringUtil.isEmpty(macAddress) && !macAddresses.contains(macAddress.toUpperCase())) {
				logger.debug("License MAC address not match: license={}, host={}", macAddress,
				    macAddresses);
				return false;
			}
		} catch (Exception e) {
			logger.error("Failed to check license IP/MAC address", e);
			// Any exception, including a SystemException from getMacAddress, yields false, so
			// verify reports an address mismatch rather than the underlying error.
			return false;
		}
		return true;
	}

	/**
	 * verify whether license has expired or address does not match
	 */
	public static void verify(License license) {
		Date expireDate = license.getExpireDate();
		// Compared to the millisecond, so an expire date stored at midnight fails from the start
		// of that day. A null date never expires.
		if (expireDate != null && expireDate.before(new Date())) {
			throw new BusinessException(LicenseExceptionCode.LICENSE_EXPIRED, new Object[]{expireDate});
		}
		// Expiry is checked first, so a license that is both expired and bound to another machine
		// reports expired.
		if (!checkIpAndMacAddress(license)) {
			throw new BusinessException(LicenseExceptionCode.LICENSE_ADDRESS_NOT_MATCH, new Object[0]);
		}
	}

	/**
	 * upper-case, dash-separated hardware address of the interface bound to the address, or null
	 */
	private static String getMacAddress(InetAddress addr) {
		try {
			NetworkInterface ni = NetworkInterface.getByInetAddress(addr);
			if (ni == null) {
				return null;
			}
			byte[] hardwareAddress = ni.getHardwareAddress();
			if (hardwareAddress == null) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : hardwareAddress) {
				if (sb.length() > 0) {
					sb.append("-");
				}
				// Masking stops sign extension: byte 0xF0 is -16, which without the mask prints as
				// fffffff0, but with it prints as f0. A single digit such as a is padded to 0a.
				String s = Integer.toHexString(b & 0xff);
				sb.append(s.length() == 1 ? "0" + s : s);
			}
			return sb.toString().toUpperCase();
		} catch (SocketException e) {
			// Wraps the checked SocketException from the interface lookups as an unchecked
			// SystemException.
			throw new SystemException(BasicExceptionCode.IO, e, new Object[0]);
		}
	}
}
