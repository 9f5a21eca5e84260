/*
 * Keeps the current license in static state, read from license.lic in the configuration directory,
 * and turns that state into warnings. initialize runs one check at once and then has CheckTask
 * repeat it every minute on a Timer thread. check parses the file again only when its modification
 * time or size changes. It falls back to the default license when the file is absent, fails to
 * parse, or fails the IP/MAC check. getWarnings reads the flags and license that check leaves
 * behind; each warning is a JSON array holding a message key and optional arguments.
 */
package com.melrivex.quicksilver.application.license;

import com.melrivex.common.basic.util.DateUtil;
import com.melrivex.common.basic.util.FormatUtil;
import com.melrivex.quicksilver.application.Configuration;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.license.License;
import com.melrivex.quicksilver.license.LicenseReader;
import com.melrivex.quicksilver.user.UserHome;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * license管理器
 */
public class LicenseManager {
	private static final Logger logger = LoggerFactory.getLogger("QsLicense");
	/**
	 * Grace period in days after the expire date, during which getWarnings reports
	 * ExpiredInExtension rather than ExpiredOutOfExtension.
	 */
	public static final int EXTENDSION_DAYS = 7;
	
	private static License license = null;
	/**
	 * Modification time and size of the last file read; -1 means no file is tracked, so the next
	 * existing file is parsed.
	 */
	private static long fileModifyTime = -1;
	private static long fileSize = -1;
	/**
	 * fileValid becomes true only after a successful parse. Every fallback path sets
	 * addressMatches true, so getWarnings then reports FileInvalid rather than AddressNotMatch.
	 */
	private static boolean fileValid = false;
	private static boolean addressMatches = false;
	
	/**
	 * Milliseconds (one minute), used as both the first delay and the repeat period.
	 */
	private static final long checkInterval = 60000;
	
	/**
	 * 初始化licenseManager
	 */
	public static void initialize() {
		check();
		// The first timed run comes one interval after the immediate check above.
		Timer timer = new Timer();
		timer.schedule(new CheckTask(), checkInterval, checkInterval);	
	}
	
	/**
	 * 获取当前的license信息
	 * @return license信息
	 */
	public static synchronized License getLicense() {
		return license;
	}
	
	/**
	 * 获得license警告
	 * @return license警告
	 */
	public static JSONArray getWarnings() {
		JSONArray warnings = new JSONArray();
		if (!fileValid) {
			warnings.put(new JSONArray().put("Qs.License.FileInvalid"));
		} else if (!addressMatches) {
			warnings.put(new JSONArray().put("Qs.License.AddressNotMatch"));
		} else {
			// Reached only when the file parsed and its address matched; a null expire date adds
			// no expiry warning.
			Date expireDate = license.getExpireDate();
			if (expireDate != null) {
				Date now = new Date();
				if (now.after(expireDate)) {
					// For an expire date on day D the extension ends on D+7: a call on D+3 warns
					// ExpiredInExtension with D+7 formatted, a call on D+8 warns
					// ExpiredOutOfExtension.
					Date extensionDate = DateUtil.add(expireDate, Calendar.DATE, EXTENDSION_DAYS);
					if (now.before(extensionDate)) {
						String extension = FormatUtil.formatDate(extensionDate);
						warnings.put(new JSONArray().put("Qs.License.ExpiredInExtension").put(extension));
					} else {
						warnings.put(new JSONArray().put("Qs.License.ExpiredOutOfExtension"));
					}
				}
			}
			int maxRegisteredUserCount = license.getMaxRegisteredUserCount();
			// -1 disables the limit; the count is taken from the cached user data.
			if (maxRegisteredUserCount != -1) {
				DaoContext dc = DaoContext.getDefaultInstance();
				if (UserHome.getDao().getRegisteredUserCountInCache(dc) > maxRegisteredUserCount) {
					warnings.put(new JSONArray().put("Qs.License.TooManyRegisteredUsers"));
				}
			}
		}
		return warnings;
	}
	
	/**
	 * 检查license
	 */
	private static synchronized void check() {
		logger.trace("Check licnese");
		File file = new File(Configuration.getConfigDirectory(), "license.lic");
        if (!file.exists()) {
        	// Identity comparison, so this logs only when switching to the default license, not on
        	// every minute's check.
        	if (license != License.getDefaultlicense()) {
        		logger.info("License file not exists, use default license");
        	}
        	license = License.getDefaultlicense();
        	fileModifyTime = -1;
        	fileSize = -1;
        	fileValid = false;
        	addressMatches = true;
        	return;
        }
        
        // An unchanged file leaves license and flags exactly as the last check set them.
        if (file.lastModified() == fileModifyTime && file.length() == fileSize) {
            logger.trace("License not modified");
        	return;
        }
		// Recorded before parsing, so a file that fails to parse is not retried until it changes.
		fileModifyTime = file.lastModified();
		fileSize = file.length();
		
		try {
			license = LicenseReader.read(file.getPath());
			fileValid = true;
		} catch (Exception e) {
        	logger.info("Failed to load license, use default license");
			logger.error("Failed to load license", e);
        	license = License.getDefaultlicense();
        	fileValid = false;
        	addressMatches = true;
        	return;
		}
		
		// On a mismatch fileValid stays true while the default license is swapped in, which makes
		// getWarnings report AddressNotMatch.
		addressMatches = LicenseReader.checkIpAndMacAddress(license);
		
		if (!addressMatches) {
        	logger.info("License IP/MAC address does not match, use default license");
			license = License.getDefaultlicense();
			return;
		}
		
        logger.info("License information:\n{}", license.toString(4));
	}
	
	/**
	 * license检查任务
	 *
	 */
	private static class CheckTask extends TimerTask {

		@Override
		public void run() {
			logger.trace("Run license check task");
			try {
				// Catching Throwable keeps an exception from ending the Timer thread, which would
				// cancel all later checks.
				check();
			} catch (Throwable e) {
				logger.error("Failed to check license", e);
			}
		}
		
	}
}
