package com.melrivex.common.basic.util;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * file helpers<br>
 * Replacement of the maker's library, written for this project.
 */
public class FileUtil {
	/**
	 * all bytes of the file
	 */
	public static byte[] readBinaryFile(String fileName) {
		try {
			return Files.readAllBytes(Paths.get(fileName));
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.IO, e);
		}
	}
}
