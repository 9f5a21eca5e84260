/*
 * Sets up logging from basePath/config/log4j2.xml, passing log/<logFileName> to the Log4j2
 * provider as its fileName argument, and installs that provider in LogHome before taking a logger.
 * Until initialize succeeds, error and debug drop their messages because the logger field stays
 * null.
 */
package com.melrivex.quicksilver.toolset.common.util;

import com.melrivex.common.advanced.log.LogHome;
import com.melrivex.common.advanced.log.log4j2.Log4j2LogProvider;
import com.melrivex.common.basic.util.FileUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {
	private static Logger logger;
	
	public static void initialize(String basePath, String logFileName) {
		String configFilePath = FileUtil.joinPath(basePath, "config", "log4j2.xml");
		// A missing config file fails with a RuntimeException before anything is installed,
		// leaving any earlier logger in place.
		if (!FileUtil.fileExists(configFilePath)) {
			throw new RuntimeException("Log config file not exist: " + configFilePath);
		}
		Map<String, String> args = new HashMap<String, String>();
		args.put("fileName", FileUtil.joinPath("log", logFileName));
		Log4j2LogProvider provider = new Log4j2LogProvider(configFilePath, args);
		LogHome.setLogProvider(provider);
		logger = LoggerFactory.getLogger(LogUtil.class);
	}
	
	public static void error(String message, Throwable e) {
		if (logger != null) {
			logger.error(message, e);
		}
	}
	
	public static void debug(String message, Object... args) {
		if (logger != null) {
			logger.debug(message, args);
		}
	}
}
