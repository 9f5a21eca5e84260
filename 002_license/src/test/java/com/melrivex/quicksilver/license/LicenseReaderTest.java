/*
 * Checks that LicenseReader refuses a license in three ways, each surfacing as a BusinessException
 * whose code is a LicenseExceptionCode: unreadable file content, an address binding that doesn't
 * match this machine, and an expiry already past.
 */
package com.melrivex.quicksilver.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrivex.common.basic.exception.BusinessException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LicenseReaderTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void registerMessages() throws Exception {
		// Class.forName initializes LicenseExceptionCode, so its static setup has run before any
		// test compares an exception's message text.
		Class.forName(LicenseExceptionCode.class.getName());
	}

	@Test
	void randomBytesAreRefusedAsInvalid() throws Exception {
		// 148 bytes from a fixed seed, so every run writes the same content, which read must
		// reject with LICENSE_INVALID and a message naming the file.
		byte[] bytes = new byte[20 + 128];
		new Random(1).nextBytes(bytes);
		String file = Files.write(dir.resolve("license.lic"), bytes).toString();
		BusinessException e = assertThrows(BusinessException.class, () -> LicenseReader.read(file));
		assertEquals(LicenseExceptionCode.LICENSE_INVALID, e.getCode());
		assertEquals("License file " + file + " is invalid. It may be corrupted or modified.", e.getMessage());
	}

	@Test
	void addressCheckAcceptsNoAddressAndRefusesForeignIp() {
		License license = new License();
		// With no address set the check passes; once a foreign address is set it fails, and verify
		// reports that as LICENSE_ADDRESS_NOT_MATCH.
		assertTrue(LicenseReader.checkIpAndMacAddress(license));
		license.setIpAddress("203.0.113.254");
		assertFalse(LicenseReader.checkIpAndMacAddress(license));
		BusinessException e = assertThrows(BusinessException.class, () -> LicenseReader.verify(license));
		assertEquals(LicenseExceptionCode.LICENSE_ADDRESS_NOT_MATCH, e.getCode());
	}

	@Test
	void expiredLicenseIsRefused() {
		License license = new License();
		// One second before now is already past, so verify throws LICENSE_EXPIRED.
		license.setExpireDate(new Date(System.currentTimeMillis() - 1000));
		BusinessException e = assertThrows(BusinessException.class, () -> LicenseReader.verify(license));
		assertEquals(LicenseExceptionCode.LICENSE_EXPIRED, e.getCode());
	}
}
