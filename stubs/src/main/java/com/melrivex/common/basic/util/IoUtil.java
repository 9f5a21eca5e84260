package com.melrivex.common.basic.util;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * stream helpers<br>
 * Replacement of the maker's library, written for this project.
 */
public class IoUtil {
	/**
	 * the rest of the stream as UTF-8 text; the stream is not closed
	 */
	public static String readText(InputStream in) {
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.IO, e);
		}
	}
}
