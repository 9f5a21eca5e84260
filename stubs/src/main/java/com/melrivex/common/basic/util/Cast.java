package com.melrivex.common.basic.util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * conversion of values between types; a type is given as a Class or as one of the type numbers
 * below<br>
 * Replacement of the maker's library, written for this project.
 */
public class Cast {
	/** type number: the value as it is */
	private static final int OBJECT = 0;
	/** type number: Boolean */
	private static final int BOOLEAN = 1;
	/** type number: Date */
	private static final int DATE = 2;
	/** type number: Double */
	private static final int DOUBLE = 3;
	/** type number: Integer */
	private static final int INTEGER = 4;
	/** type number: Long */
	private static final int LONG = 5;
	/** type number: String */
	private static final int STRING = 6;
	/** type number: BigDecimal */
	private static final int DECIMAL = 7;
	/** type number: UUID */
	private static final int UUID_TYPE = 8;

	private static final Pattern DATE_TEXT = Pattern.compile(
	    "\\d{4}[-/]\\d{1,2}[-/]\\d{1,2}([ T]\\d{1,2}:\\d{1,2}(:\\d{1,2}(\\.\\d{1,9})?)?)?(Z|[+-]\\d{2}:?\\d{2})?");

	/**
	 * the value converted to the type number: 0 the value as it is, 1 Boolean, 2 Date, 3 Double,
	 * 4 Integer, 5 Long, 6 String, 7 BigDecimal, 8 UUID; null and empty text give null except for
	 * 0 and 6
	 */
	public static Object to(int type, Object value) {
		switch (type) {
		case OBJECT:
			return value;
		case STRING:
			return toString(value);
		case BOOLEAN:
			return isBlank(value) ? null : toBoolean(value);
		case DATE:
			return isBlank(value) ? null : toDate(value);
		case DOUBLE:
			return isBlank(value) ? null : toDouble(value);
		case INTEGER:
			return isBlank(value) ? null : toInteger(value);
		case LONG:
			return isBlank(value) ? null : toLong(value);
		case DECIMAL:
			return isBlank(value) ? null : toDecimal(value);
		case UUID_TYPE:
			return toUuid(value);
		default:
			throw new IllegalArgumentException("unknown cast type: " + type);
		}
	}

	/**
	 * the value converted to the class (String, the number classes and their primitives, Boolean,
	 * Date, UUID, or any class the value is already an instance of)
	 */
	@SuppressWarnings("unchecked")
	public static <T> T to(Class<T> cls, Object value) {
		if (value == null || cls == Object.class || cls.isInstance(value)) {
			return (T)value;
		}
		if (cls == String.class) {
			return (T)toString(value);
		}
		if (isBlank(value)) {
			return null;
		}
		if (cls == Boolean.class || cls == boolean.class) {
			return (T)Boolean.valueOf(toBoolean(value));
		}
		if (cls == Integer.class || cls == int.class) {
			return (T)Integer.valueOf(toInteger(value));
		}
		if (cls == Long.class || cls == long.class) {
			return (T)Long.valueOf(toLong(value));
		}
		if (cls == Double.class || cls == double.class) {
			return (T)Double.valueOf(toDouble(value));
		}
		if (cls == Float.class || cls == float.class) {
			return (T)Float.valueOf((float)toDouble(value));
		}
		if (cls == Short.class || cls == short.class) {
			return (T)Short.valueOf((short)toInteger(value));
		}
		if (cls == BigDecimal.class) {
			return (T)toDecimal(value);
		}
		if (Date.class.isAssignableFrom(cls)) {
			Date date = toDate(value);
			if (cls == java.sql.Timestamp.class) {
				return (T)new java.sql.Timestamp(date.getTime());
			}
			if (cls == java.sql.Date.class) {
				return (T)new java.sql.Date(date.getTime());
			}
			return (T)date;
		}
		if (cls == UUID.class) {
			return (T)toUuid(value);
		}
		throw new ClassCastException("cannot cast " + value.getClass().getName() + " to " + cls.getName());
	}

	private static boolean isBlank(Object value) {
		return value == null || (value instanceof String && ((String)value).trim().isEmpty());
	}

	/**
	 * the text of the value: dates as "yyyy-MM-dd HH:mm:ss", null as null
	 */
	public static String toString(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Date) {
			return FormatUtil.formatDateTime((Date)value);
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal)value).toPlainString();
		}
		return value.toString();
	}

	/**
	 * true for Boolean true, a non-zero number or the text "true", "1", "yes", "y" or "on"; false
	 * for null, empty text, zero, "false", "0", "no", "n" or "off"; any other value throws
	 */
	public static boolean toBoolean(Object value) {
		if (value == null) {
			return false;
		}
		if (value instanceof Boolean) {
			return (Boolean)value;
		}
		if (value instanceof Number) {
			return ((Number)value).doubleValue() != 0;
		}
		String s = value.toString().trim().toLowerCase();
		switch (s) {
		case "true":
		case "1":
		case "yes":
		case "y":
		case "on":
			return true;
		case "":
		case "false":
		case "0":
		case "no":
		case "n":
		case "off":
			return false;
		default:
			throw new IllegalArgumentException("not a boolean: " + value);
		}
	}

	/**
	 * the value as an int (a number, or text of a number)
	 */
	static int toInteger(Object value) {
		if (value instanceof Number) {
			return ((Number)value).intValue();
		}
		if (value instanceof Boolean) {
			return (Boolean)value ? 1 : 0;
		}
		return new BigDecimal(value.toString().trim()).intValue();
	}

	/**
	 * the value as a long (a number, or text of a number)
	 */
	public static long toLong(Object value) {
		if (value instanceof Number) {
			return ((Number)value).longValue();
		}
		if (value instanceof Date) {
			return ((Date)value).getTime();
		}
		return new BigDecimal(value.toString().trim()).longValue();
	}

	/**
	 * the value as a double (a number, or text of a number)
	 */
	static double toDouble(Object value) {
		if (value instanceof Number) {
			return ((Number)value).doubleValue();
		}
		return Double.parseDouble(value.toString().trim());
	}

	/**
	 * the value as a BigDecimal (a number, or text of a number)
	 */
	static BigDecimal toDecimal(Object value) {
		if (value instanceof BigDecimal) {
			return (BigDecimal)value;
		}
		return new BigDecimal(value.toString().trim());
	}

	/**
	 * the value as a UUID (a UUID or its text); null or empty text gives null
	 */
	public static UUID toUuid(Object value) {
		if (value == null || value instanceof UUID) {
			return (UUID)value;
		}
		String s = value.toString().trim();
		return s.isEmpty() ? null : UUID.fromString(s);
	}

	/**
	 * the value as a date: a Date, a number of milliseconds since 1970, or text such as
	 * "yyyy-MM-dd", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss(.SSS)" or ISO "yyyy-MM-ddTHH:mm:ssZ"
	 */
	public static Date toDate(Object value) {
		return toDate(value, false);
	}

	/**
	 * the value as a date (see toDate); when onlyText is true, only a Date or date text is taken
	 * and a number throws, so that numbers are not taken for dates
	 */
	public static Date toDate(Object value, boolean onlyText) {
		if (value == null) {
			return null;
		}
		if (value instanceof Date) {
			return (Date)value;
		}
		if (value instanceof Number) {
			if (onlyText) {
				throw new IllegalArgumentException("not a date: " + value);
			}
			return new Date(((Number)value).longValue());
		}
		String s = value.toString().trim();
		if (!DATE_TEXT.matcher(s).matches()) {
			throw new IllegalArgumentException("not a date: " + value);
		}
		s = s.replace('/', '-');
		try {
			if (s.length() > 10 && s.charAt(10) == 'T') {
				if (s.endsWith("Z") || s.matches(".*[+-]\\d{2}:?\\d{2}$")) {
					return Date.from(java.time.OffsetDateTime.parse(normalizeIso(s)).toInstant());
				}
				s = s.replace('T', ' ');
			}
			String pattern;
			if (s.length() <= 10) {
				pattern = "yyyy-M-d";
			} else if (s.indexOf('.') > 0) {
				s = s.substring(0, Math.min(s.length(), s.indexOf('.') + 4));
				pattern = "yyyy-M-d H:m:s.SSS";
			} else if (s.split(":").length == 3) {
				pattern = "yyyy-M-d H:m:s";
			} else {
				pattern = "yyyy-M-d H:m";
			}
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			return format.parse(s);
		} catch (ParseException | java.time.DateTimeException e) {
			throw new IllegalArgumentException("not a date: " + value, e);
		}
	}

	private static String normalizeIso(String s) {
		if (!s.endsWith("Z") && s.charAt(s.length() - 3) != ':') {
			s = s.substring(0, s.length() - 2) + ":" + s.substring(s.length() - 2);
		}
		return s;
	}
}
