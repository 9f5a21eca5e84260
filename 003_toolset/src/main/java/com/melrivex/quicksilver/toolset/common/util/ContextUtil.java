/*
 * Derives three directory paths from the location of a data source file and returns them in a map,
 * with trailing separators trimmed.
 */
package com.melrivex.quicksilver.toolset.common.util;

import com.melrivex.common.basic.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ContextUtil {
	/**
	 * 构造默认ctx参数
	 */
	public static Map<String, String> getArguments(String dsFile) {
		Map<String, String> arguments = new HashMap<String, String>();
		// config path & extension path & root path
		File fileDs = new File(dsFile);
		File fileConfig = fileDs.getParentFile();
		File fileExtension = fileConfig.getParentFile();
		// Root is five levels above the file, so dsFile needs that many ancestors:
		// /r/a/b/ext/conf/ds.xml gives config /r/a/b/ext/conf, extension /r/a/b/ext, root /r.
		File fileRoot = fileExtension.getParentFile().getParentFile().getParentFile();
		arguments.put("config", FileUtil.trimTailSeparators(fileConfig.getAbsolutePath()));
		arguments.put("extension", FileUtil.trimTailSeparators(fileExtension.getAbsolutePath()));
		arguments.put("root", FileUtil.trimTailSeparators(fileRoot.getAbsolutePath()));
		// done
		return arguments;
	}
}
