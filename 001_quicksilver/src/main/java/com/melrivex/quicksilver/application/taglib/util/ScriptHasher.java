package com.melrivex.quicksilver.application.taglib.util;

import com.melrivex.common.basic.exception.PlainSystemException;
import com.melrivex.common.basic.util.HexUtil;
import com.melrivex.common.basic.util.MessageDigestUtil;
import com.melrivex.common.basic.util.StringUtil;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.collections4.map.LRUMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * a util class for script hash
 */
public class ScriptHasher {

	private static final Logger logger = LoggerFactory.getLogger(ScriptHasher.class);
	private static final long RELOAD_INTERVAL = 5 * 60 * 1000;	// in milliseconds

	/**
	 * The LRU cache is capped at 2000 paths. The synchronized wrapper matters because LRUMap.get
	 * also reorders entries.
	 */
	public static Map<String, FileInfo> map = Collections.synchronizedMap(new LRUMap<String, FileInfo>(2000));
	
	/**
	 * a static class to record information of script file
	 */
	private static class FileInfo {
		private boolean exists;
		private long size;
		private long time;
		private String hash;
		private long detectTime;
	}
	
	/**
	 * get script html
	 * 
	 * @param servletContext servlet context
	 * @param src script location
	 * @return html
	 */
	public static String getScriptHtml(ServletContext servletContext, String src) {
		return "<script src='" + addHashParameter(servletContext, src) + "'></script>";
	}

	/**
	 * get css html
	 * 
	 * @param servletContext servlet context
	 * @param src css location
	 * @return html
	 */
	public static String getCssHtml(ServletContext servletContext, String src) {
		return "<link rel='stylesheet' type='text/css' href='" + addHashParameter(servletContext, src) + "'/>";
	}
	
	/**
	 * add hash parameter to script src
	 * 
	 * @param servletContext servlet context
	 * @param src js src
	 * @return final src
	 */
	private static String addHashParameter(ServletContext servletContext, String src) {
		if (StringUtil.isEmpty(src)) {
			throw new PlainSystemException("script src cannot be empty.");
		}

		// Absolute http/https URLs are returned unchanged and never get a hash parameter.
		if (src.toLowerCase().startsWith("http://") || src.toLowerCase().startsWith("https://")) {
			return src;	// ignore hash parameter for external js file
		}

		boolean hasParameter = src.contains("?");
		// Only the part before the first "?" is looked up as a file. The returned src keeps its
		// original query, so the hash is appended with "&".
		String path = hasParameter ? src.substring(0, src.indexOf("?")) : src;
		String hash = ScriptHasher.getFileHash(servletContext, path);
		if (hash == null) {
			return src;
		} else {
			return src + (hasParameter ? "&h=" : "?h=") + hash;
		}
	}
	
	/**
	 * get file hash by file path
	 * 
	 * @param servletContext servlet context
	 * @param path js path
	 * @return return hash, return null if js file not found
	 */
	private static String getFileHash(ServletContext servletContext, String path) {
		// The leading "/" is normalised so "a.js" and "/a.js" share one cache entry.
		if (!path.startsWith("/")) {
			path = "/" + path;
		}

		try {
			FileInfo fi = map.get(path);
			// Each path is rechecked at most once per RELOAD_INTERVAL (5 minutes), so an edited
			// file can keep its old hash for up to that long.
			if (fi == null || System.currentTimeMillis() - fi.detectTime > RELOAD_INTERVAL) {
				File file = new File(servletContext.getResource(path).toURI());
				FileInfo newFi = new FileInfo();
				newFi.exists = file.exists();
				newFi.detectTime = System.currentTimeMillis();
				if (newFi.exists) {
					newFi.time = file.lastModified();
					newFi.size = file.length();
					// If the size and modification time are unchanged, the previous hash is reused
					// without reading the file again.
					if (fi != null && fi.exists && fi.size == newFi.size && fi.time == newFi.time) {
						// short-cut: js file not changed.
						newFi.hash = fi.hash;
					} else {
						byte[] md5 = MessageDigestUtil.digest(file, "MD5");
						String hexString = HexUtil.toHexString(md5);
						// The short hash keeps 12 of the 32 MD5 hex chars: positions 0-3, 14-17
						// and 28-31.
						newFi.hash = hexString.substring(0, 4) + hexString.substring(14, 18) + hexString.substring(28, 32);
					}
				} else {
					logger.warn("script file not exist: {}", path);
				}
				
				// Missing files are cached too, so the warning for a path repeats at most once per
				// interval.
				map.put(path, newFi);
				fi = newFi;
			}
			// The value is "size,hash", e.g. "2048," followed by the 12 hex chars. It is null when
			// the file does not exist.
			return fi.exists ? fi.size + "," + fi.hash : null;
		} catch (Exception ex) {
			logger.error("failed to get script file hash: " + path, ex);
			return null;
		}
	}
}
