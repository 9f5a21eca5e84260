package com.melrivex.common.basic.util;

import java.util.Calendar;
import java.util.Date;

/**
 * date arithmetic by Calendar field (Calendar.YEAR, MONTH, DATE, HOUR, MINUTE, SECOND, ...)<br>
 * Replacement of the maker's library, written for this project.
 */
public class DateUtil {
	private static Calendar toCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * the date moved by the amount of the Calendar field (negative moves back); null stays null
	 */
	public static Date add(Date date, int field, long amount) {
		if (date == null) {
			return null;
		}
		Calendar calendar = toCalendar(date);
		long left = amount;
		while (left != 0) {
			int step = (int)Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, left));
			calendar.add(field, step);
			left -= step;
		}
		return calendar.getTime();
	}

	/**
	 * the date moved by the amount of the Calendar field (negative moves back); null stays null
	 */
	public static Date add(Date date, int field, int amount) {
		return add(date, field, (long)amount);
	}

	/**
	 * the number of whole units of the Calendar field from the second date to the first (negative
	 * if the first is earlier); months and years count calendar months
	 */
	public static long sub(Date first, Date second, int field) {
		long diff = first.getTime() - second.getTime();
		switch (field) {
		case Calendar.MILLISECOND:
			return diff;
		case Calendar.SECOND:
			return diff / 1000L;
		case Calendar.MINUTE:
			return diff / 60000L;
		case Calendar.HOUR:
		case Calendar.HOUR_OF_DAY:
			return diff / 3600000L;
		case Calendar.DATE:
		case Calendar.DAY_OF_YEAR:
		case Calendar.DAY_OF_WEEK:
		case Calendar.DAY_OF_WEEK_IN_MONTH:
			return diff / 86400000L;
		case Calendar.WEEK_OF_YEAR:
		case Calendar.WEEK_OF_MONTH:
			return diff / (7 * 86400000L);
		case Calendar.MONTH:
		case Calendar.YEAR: {
			Calendar a = toCalendar(first);
			Calendar b = toCalendar(second);
			long months = (a.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12L + a.get(Calendar.MONTH) - b.get(Calendar.MONTH);
			Date moved = add(second, Calendar.MONTH, months);
			if (months > 0 && moved.after(first)) {
				months--;
			} else if (months < 0 && moved.before(first)) {
				months++;
			}
			return field == Calendar.YEAR ? months / 12 : months;
		}
		default:
			throw new IllegalArgumentException("unsupported calendar field: " + field);
		}
	}

	/**
	 * the value of the Calendar field of the date (MONTH counts from 0)
	 */
	public static int get(Date date, int field) {
		return toCalendar(date).get(field);
	}

	/**
	 * the date with the Calendar field set to the value
	 */
	public static Date set(Date date, int field, int value) {
		Calendar calendar = toCalendar(date);
		calendar.set(field, value);
		return calendar.getTime();
	}

	/**
	 * today at 00:00:00.000
	 */
	public static Date getCurrentDate() {
		return trimToDate(new Date());
	}

	/**
	 * the day of the date at 00:00:00.000; null stays null
	 */
	public static Date trimToDate(Date date) {
		return trunc(date, Calendar.DATE);
	}

	/**
	 * the date with every field smaller than the Calendar field cleared, e.g. MONTH gives the first
	 * day of the month at 00:00; null stays null
	 */
	@SuppressWarnings("fallthrough")
	public static Date trunc(Date date, int field) {
		if (date == null) {
			return null;
		}
		Calendar calendar = toCalendar(date);
		switch (field) {
		case Calendar.YEAR:
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
			// fall through
		case Calendar.MONTH:
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			// fall through
		case Calendar.DATE:
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			// fall through
		case Calendar.HOUR:
		case Calendar.HOUR_OF_DAY:
			calendar.set(Calendar.MINUTE, 0);
			// fall through
		case Calendar.MINUTE:
			calendar.set(Calendar.SECOND, 0);
			// fall through
		case Calendar.SECOND:
			calendar.set(Calendar.MILLISECOND, 0);
			break;
		case Calendar.WEEK_OF_YEAR:
		case Calendar.WEEK_OF_MONTH:
			calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
			return trunc(calendar.getTime(), Calendar.DATE);
		default:
			throw new IllegalArgumentException("unsupported calendar field: " + field);
		}
		return calendar.getTime();
	}

	/**
	 * the Calendar field of a unit name, case ignored: year/y, month/m, week/w, day/d/date,
	 * hour/h, minute/mi, second/s, millisecond/ms
	 */
	public static int toCalendarField(String name) {
		switch (name == null ? "" : name.trim().toLowerCase()) {
		case "year":
		case "y":
			return Calendar.YEAR;
		case "month":
		case "m":
			return Calendar.MONTH;
		case "week":
		case "w":
			return Calendar.WEEK_OF_YEAR;
		case "day":
		case "d":
		case "date":
			return Calendar.DATE;
		case "hour":
		case "h":
			return Calendar.HOUR_OF_DAY;
		case "minute":
		case "mi":
			return Calendar.MINUTE;
		case "second":
		case "s":
			return Calendar.SECOND;
		case "millisecond":
		case "ms":
			return Calendar.MILLISECOND;
		default:
			throw new IllegalArgumentException("unknown time unit: " + name);
		}
	}
}
