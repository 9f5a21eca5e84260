package com.melrivex.quicksilver.attachment.util;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Variant;
import com.melrivex.common.basic.exception.PlainSystemException;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.ImageUtil;
import com.melrivex.quicksilver.constant.QsParameter;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generate flash files using the Print2Flash COM component.
 */
public class FlashGenerator {
	private static final Logger logger = LoggerFactory.getLogger(FlashGenerator.class);
	private static final Set<String> unacceptableExtensions = new HashSet<String>();

	static {
		unacceptableExtensions.add("zip");
		unacceptableExtensions.add("rar");
		unacceptableExtensions.add("7z");
	}

	/**
	 * Generate and save flash file.
	 * 
	 * @param source
	 *            source file
	 * @param dest
	 *            generated flash file
	 */
	public static void genetate(File source, File dest) {
		// Relative File objects are resolved against this JVM's working directory before the paths
		// reach the COM call.
		genetate(source.getAbsolutePath(), dest.getAbsolutePath());
	}

	/**
	 * Generate and save flash file.
	 * 
	 * @param source
	 *            source file path
	 * @param dest
	 *            generated flash file path
	 */
	public static void genetate(String source, String dest) {
		try {
			// INIT THREAD IN CURRENT CONTEXT TO AVOID APPARTMENT MODEL ERROR
			ComThread.InitSTA();
			// Version 4 is tried before version 3; the first class that instantiates is used, and
			// failures are only logged at debug level.
			String[] clsNames = { "Print2Flash4.Server", "Print2Flash3.Server" };
			ActiveXComponent p2f = null;
			for (String clsName : clsNames) {
				try {
					p2f = new ActiveXComponent(clsName);
					break;
				} catch (Exception ex) {
					logger.debug("Failed to create ActiveXComponent for " + clsName, ex);
				}
			}
			// Reached only when every class name in the list failed to instantiate.
			if (p2f == null) {
				throw new PlainSystemException("Failed to create ActiveXComponent: all versions failed.");
			}

			ActiveXComponent batchOptions = new ActiveXComponent(p2f.getProperty("DefaultBatchProcessingOptions")
					.toDispatch());
			// the configured timeout is in seconds, the property expects milliseconds
			batchOptions.setProperty("BeforePrintingTimeout", 1000 * QsParameter.getFlashConvertTimeout());

			ActiveXComponent profile = new ActiveXComponent(p2f.getProperty("DefaultProfile").toDispatch());
			// NoToolbarOnClients + NoSaveEmbBtnOnClients + NoPrintEmbBtnOnClients + NoFindEmbBtnOnClients
			profile.setProperty("InterfaceOptions", 8 + 128 + 256 + 512);
			profile.setProperty("ProtectionOptions", 1 + 4);

			// make sure the target directory exists, otherwise the conversion fails
			new File(dest).getParentFile().mkdirs();

			p2f.invoke("ConvertFile", new Variant[] { new Variant(source), new Variant(dest) });
		} finally {
			// Runs even when creation or conversion throws, so every InitSTA call on this thread
			// is paired with a Release.
			ComThread.Release();
		}
	}

	/**
	 * Get the version of this generator.
	 * 
	 * @return version
	 */
	public static int getVersion() {
		return 1;
	}

	/**
	 * <p>
	 * Determine whether a file is acceptable to Print2Flash according to its extension.
	 * </p>
	 * 
	 * <p>
	 * Image files are unacceptable, and so are the following compressed file types:
	 * </p>
	 * 
	 * <ul>
	 * <li>zip</li>
	 * <li>rar</li>
	 * <li>7z</li>
	 * </ul>
	 * 
	 * @param fileName
	 *            file name
	 * @return Acceptable or not
	 */
	public static boolean isAcceptable(String fileName) {
		// Lowercased so that names like "A.ZIP" match the lowercase entries in
		// unacceptableExtensions.
		String extension = FileUtil.extractFileExtension(fileName).toLowerCase();
		if (ImageUtil.isImageFileExtension(extension) || unacceptableExtensions.contains(extension)) {
			return false;
		}

		return true;
	}
}
