package com.melrivex.common.basic.util;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * properties files (the standard format of java.util.Properties)<br>
 * Replacement of the maker's library, written for this project.
 */
public class PropertiesUtil {
	/**
	 * the properties read from the file
	 */
	public static Properties load(String fileName) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(fileName)) {
			properties.load(in);
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, fileName);
		}
		return properties;
	}

	/**
	 * writes the properties to the file, creating its directories
	 */
	public static void save(Properties properties, String fileName) {
		File file = new File(fileName);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, fileName);
		}
	}

	/**
	 * the property as a boolean (see Cast.toBoolean); the default if missing or blank
	 */
	public static boolean getBoolean(Properties properties, String key, boolean defaultValue) {
		String value = properties.getProperty(key);
		return value == null || value.trim().isEmpty() ? defaultValue : Cast.toBoolean(value.trim());
	}
}
