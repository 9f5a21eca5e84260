package com.melrivex.common.basic.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * formatting of dates, numbers and file sizes as text<br>
 * Replacement of the maker's library, written for this project.
 */
public class FormatUtil {
	/**
	 * the date as "yyyy-MM-dd"; null gives null
	 */
	public static String formatDate(Date date) {
		return formatDate(date, "yyyy-MM-dd");
	}

	/**
	 * the date in the SimpleDateFormat pattern; null gives null
	 */
	public static String formatDate(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * the date and time as "yyyy-MM-dd HH:mm:ss"; null gives null
	 */
	public static String formatDateTime(Date date) {
		return formatDateTime(date, true);
	}

	/**
	 * the date and time as "yyyy-MM-dd HH:mm:ss", or "yyyy-MM-dd HH:mm" without seconds; null
	 * gives null
	 */
	public static String formatDateTime(Date date, boolean withSeconds) {
		return formatDate(date, withSeconds ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm");
	}

	/**
	 * the number (or text of a number) in the DecimalFormat pattern such as "#,##0.00"; null and
	 * empty text give ""
	 */
	public static String formatNumber(Object value, String pattern) {
		if (value == null || value.toString().trim().isEmpty()) {
			return "";
		}
		Object number = value instanceof Number ? value : new BigDecimal(value.toString().trim());
		return new DecimalFormat(pattern).format(number);
	}

	/**
	 * the size in bytes as text such as "512 B", "1.5 KB", "2.31 MB", "1.02 GB"
	 */
	public static String formatFileSize(long size) {
		if (size < 1024) {
			return size + " B";
		}
		String[] units = { "KB", "MB", "GB", "TB", "PB" };
		double value = size;
		int unit = -1;
		do {
			value /= 1024;
			unit++;
		} while (value >= 1024 && unit < units.length - 1);
		return new DecimalFormat("#,##0.##").format(value) + " " + units[unit];
	}
}
