/*
 * Holds the terms of a license as a serializable value object: who it is issued to, an optional IP
 * and MAC binding, user-count limits, an expiry date and excluded menu IDs. The registered,
 * recent-login and recent-day getters return -1 whenever the stored version is below 2, so older
 * licenses read as unlimited on those limits. getVersion maps an unset 0 to 1. toString renders
 * each term as an aligned label/value line, printing -1 counts as unlimited and empty addresses as
 * any.
 */
package com.melrivex.quicksilver.license;

import com.melrivex.common.basic.util.StringUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * QuickSilver License that consists of following information of licensee:<br>
 * <ol>
 * <li>licensee name</li>
 * <li>licensed ip address(optional)</li>
 * <li>licensed mac address(optional)</li>
 * <li>max concurrent user count</li>
 * <li>max registered user count(license version 2 and later)</li>
 * <li>max recent login user count / recent day count(license version 2 and later)</li>
 * <li>license expire date</li>
 * <li>menu ids not licensed(optional)</li>
 * </ol>
 */
public class License implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * One shared instance built by the static block below; getDefaultlicense hands out this same
	 * mutable object, so a setter called on it changes it for every caller.
	 */
	private static final License defaultLicense = new License();

	static {
		// Version 2 is required here, otherwise the three gated getters would ignore the zero
		// limits set below and report -1.
		defaultLicense.setVersion(2);
		defaultLicense.setLicenseTo("Trail User (Default License)");
		defaultLicense.setMaxConcurrentUserCount(0);
		defaultLicense.setMaxRegisteredUserCount(0);
		defaultLicense.setMaxRecentLoginUserCount(0);
		defaultLicense.setRecentDayCount(1);
	}

	public static License getDefaultlicense() {
		return defaultLicense;
	}

	/**
	 * Left at 0 when never set; getVersion reports that as 1, while the gated getters compare the
	 * raw field, so 0 and 1 both count as below 2.
	 */
	private int version;
	private String licenseTo = null;
	private String ipAddress = null;
	private String macAddress = null;
	/**
	 * -1 is the no-limit marker that toString prints as unlimited, so a license with only a name
	 * set is unrestricted on every count.
	 */
	private int maxConcurrentUserCount = -1;
	private int maxRegisteredUserCount = -1;
	private int maxRecentLoginUserCount = -1;
	private int recentDayCount = -1;
	private Date expireDate = null;
	/**
	 * Empty by default so toString can read the length without a null check; the setter stores
	 * whatever array it is given, and a null there makes toString throw NullPointerException.
	 */
	private UUID[] menuIdsNotLicensed = new UUID[0];

	public int getVersion() {
		// For example, a freshly constructed license reports version 1, and one set to 2 reports
		// 2.
		return version == 0 ? 1 : version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setLicenseTo(String licenseTo) {
		this.licenseTo = licenseTo;
	}

	public String getLicenseTo() {
		return licenseTo;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public int getMaxConcurrentUserCount() {
		return maxConcurrentUserCount;
	}

	public void setMaxConcurrentUserCount(int maxConcurrentUserCount) {
		this.maxConcurrentUserCount = maxConcurrentUserCount;
	}

	public int getMaxRegisteredUserCount() {
		// Gated on the raw field, so for version 0 or 1 a stored limit such as 100 is hidden and
		// -1 is returned.
		return version < 2 ? -1 : maxRegisteredUserCount;
	}

	public void setMaxRegisteredUserCount(int maxRegisteredUserCount) {
		this.maxRegisteredUserCount = maxRegisteredUserCount;
	}

	public int getMaxRecentLoginUserCount() {
		return version < 2 ? -1 : maxRecentLoginUserCount;
	}

	public void setMaxRecentLoginUserCount(int maxRecentLoginUserCount) {
		this.maxRecentLoginUserCount = maxRecentLoginUserCount;
	}

	public int getRecentDayCount() {
		return version < 2 ? -1 : recentDayCount;
	}

	public void setRecentDayCount(int recentDayCount) {
		this.recentDayCount = recentDayCount;
	}

	public Date getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}

	public UUID[] getMenuIdsNotLicensed() {
		// Returns the internal array itself, so changing its elements changes this license.
		return menuIdsNotLicensed;
	}

	public void setMenuIdsNotLicensed(UUID[] menuIdsNotLicensed) {
		this.menuIdsNotLicensed = menuIdsNotLicensed;
	}

	@Override
	public String toString() {
		return toString(0);
	}

	public String toString(int indentCount) {
		StringBuilder sb = new StringBuilder();
		// Label column width: the longest label, max recent login user count, is 27 characters, so
		// padding to 28 leaves one space before the colon.
		int w = 28;
		String indent = StringUtil.repeat(' ', indentCount);
		sb.append(indent).append(StringUtil.padRight("license to", w)).append(": ").append(licenseTo);
		sb.append("\n");
		sb.append(indent).append(StringUtil.padRight("IP address", w)).append(": ");
		sb.append(StringUtil.isEmpty(ipAddress) ? "any" : ipAddress);
		sb.append("\n");
		sb.append(indent).append(StringUtil.padRight("MAC address", w)).append(": ");
		sb.append(StringUtil.isEmpty(macAddress) ? "any" : macAddress);
		sb.append("\n");
		sb.append(indent).append(StringUtil.padRight("expire date", w)).append(": ");
		// Formats the date only, in the default time zone, so the time of day stored in the Date
		// is not shown.
		sb.append(expireDate == null ? "none" : new SimpleDateFormat("yyyy-MM-dd").format(expireDate));
		sb.append("\n");
		sb.append(indent).append(StringUtil.padRight("max registered user count", w))
		    .append(": ");
		// Reads through the getter so a license below version 2 prints unlimited whatever value
		// the field holds.
		sb.append(getMaxRegisteredUserCount() == -1 ? "unlimited" : getMaxRegisteredUserCount());
		sb.append("\n");
		sb.append(indent).append(StringUtil.padRight("max concurrent user count", w)).append(": ");
		sb.append(getMaxConcurrentUserCount() == -1 ? "unlimited" : getMaxConcurrentUserCount());
		sb.append("\n");
		sb.append(indent).append(StringUtil.padRight("max recent login user count", w)).append(": ");
		// Both values must be set to show a limit, for example 50 users / 7 days; if either is -1
		// the line reads unlimited.
		if (getMaxRecentLoginUserCount() != -1 && getRecentDayCount() != -1) {
			sb.append(getMaxRecentLoginUserCount()).append(" users / ").append(getRecentDayCount())
			    .append(" days");
		} else {
			sb.append("unlimited");
		}
		sb.append("\n");
		sb.append(indent).append(StringUtil.padRight("menus not licensed", w)).append(": ");
		// The first ID sits on the label line; each later ID goes on its own line after the indent
		// plus w + 2 = 30 spaces, aligning it under the first value after the colon.
		if (menuIdsNotLicensed.length != 0) {
			sb.append(menuIdsNotLicensed[0]);
			for (int i = 1; i < menuIdsNotLicensed.length; i++) {
				sb.append("\n").append(indent).append(StringUtil.repeat(' ', w + 2))
				    .append(menuIdsNotLicensed[i]);
			}
		} else {
			sb.append("none");
		}
		return sb.toString();
	}
}
