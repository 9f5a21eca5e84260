/*
 * Finds the newest backup directory under "<environmentPath>/tool/data", whose subdirectories are
 * named as eight digits, a dash and six digits. Returns null when that parent folder is missing or
 * holds no matching subdirectory.
 */
package com.melrivex.quicksilver.toolset.tool.migrate.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.regex.Pattern;

public class ImportUtil {

	/**
	 * 获取默认的备份文件目录
	 * @param environmentPath
	 * @return
	 */
	public static File getDefaultDataDirectory(String environmentPath) {
		final Pattern pattern = Pattern.compile("^\\d{8}-\\d{6}$");
		File parent = new File(environmentPath, "tool/data");
		if (!parent.exists() || !parent.isDirectory()) {
			return null;
		}
		File[] files = parent.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File dir) {
				if (!dir.isDirectory() || !pattern.matcher(dir.getName()).matches()) {
					return false;
				}
				return true;
			}
		});

		if (files == null || files.length == 0) {
			return null;
		}
		// Matching names have fixed-width digit fields, so a lexical sort puts the highest
		// timestamp last.
		Arrays.sort(files);
		return files[files.length - 1];
	}
}
