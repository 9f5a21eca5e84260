package com.melrivex.common.advanced.db.util;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.UUID;

/**
 * conversions between the values of JDBC and the Java values that rows hold: the one place where the
 * SQL layer reads a column, binds a parameter and turns a value into an int, a UUID, a date...<br>
 * Replacement of the maker's library, written for this project.
 */
public class JdbcValues {
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };

	/**
	 * the value of the column (1-based) of the current row as a row holds it: text for character and
	 * large text columns, java.util.Date (Timestamp or java.sql.Date) for times, byte[] for binary
	 * columns, Long for big integers, the driver's value otherwise
	 */
	public static Object read(ResultSet rs, int column) throws SQLException {
		Object value = rs.getObject(column);
		if (value == null) {
			return null;
		}
		if (value instanceof Clob) {
			Clob clob = (Clob) value;
			return clob.getSubString(1, (int) clob.length());
		}
		if (value instanceof Blob) {
			Blob blob = (Blob) value;
			return blob.getBytes(1, (int) blob.length());
		}
		if (value instanceof BigInteger) {
			return ((BigInteger) value).longValue();
		}
		if (value instanceof LocalDateTime) {
			return Timestamp.valueOf((LocalDateTime) value);
		}
		if (value instanceof LocalDate) {
			return java.sql.Date.valueOf((LocalDate) value);
		}
		if (value instanceof OffsetDateTime) {
			return Timestamp.from(((OffsetDateTime) value).toInstant());
		}
		if (value instanceof LocalTime) {
			return java.sql.Time.valueOf((LocalTime) value);
		}
		return value;
	}

	/**
	 * binds the value to the parameter (1-based): UUIDs as text, java.util.Date as Timestamp,
	 * characters and enums as text, null as SQL NULL
	 */
	public static void bind(PreparedStatement ps, int index, Object value) throws SQLException {
		if (value == null) {
			ps.setNull(index, java.sql.Types.NULL);
		} else if (value instanceof UUID || value instanceof Character || value instanceof Enum) {
			ps.setString(index, value.toString());
		} else if (value instanceof java.sql.Date || value instanceof java.sql.Time || value instanceof Timestamp) {
			ps.setObject(index, value);
		} else if (value instanceof Date) {
			ps.setTimestamp(index, new Timestamp(((Date) value).getTime()));
		} else if (value instanceof InputStream) {
			ps.setBinaryStream(index, (InputStream) value);
		} else if (value instanceof Reader) {
			ps.setCharacterStream(index, (Reader) value);
		} else {
			ps.setObject(index, value);
		}
	}

	/**
	 * the value as text; dates as "yyyy-MM-dd HH:mm:ss" (dates without time as "yyyy-MM-dd"), bytes
	 * as UTF-8 text
	 */
	public static String toString(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof java.sql.Date) {
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
		}
		if (value instanceof java.sql.Time) {
			return value.toString();
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
		}
		if (value instanceof byte[]) {
			return new String((byte[]) value, java.nio.charset.StandardCharsets.UTF_8);
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		if (value instanceof Clob) {
			try {
				Clob clob = (Clob) value;
				return clob.getSubString(1, (int) clob.length());
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
		return value.toString();
	}

	/**
	 * the value as a UUID; null or empty text gives null; text, 16 bytes or a UUID are accepted
	 */
	public static UUID toUuid(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof UUID) {
			return (UUID) value;
		}
		if (value instanceof byte[] && ((byte[]) value).length == 16) {
			ByteBuffer bb = ByteBuffer.wrap((byte[]) value);
			return new UUID(bb.getLong(), bb.getLong());
		}
		String s = toString(value).trim();
		if (s.isEmpty()) {
			return null;
		}
		if (s.length() == 32 && s.indexOf('-') < 0) {
			s = s.substring(0, 8) + "-" + s.substring(8, 12) + "-" + s.substring(12, 16) + "-" + s.substring(16, 20) + "-"
					+ s.substring(20);
		}
		return UUID.fromString(s);
	}

	/**
	 * the value as a number; null and empty text give null, booleans 1 or 0
	 */
	public static Number toNumber(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		String s = toString(value).trim();
		if (s.isEmpty()) {
			return null;
		}
		if ("true".equalsIgnoreCase(s)) {
			return 1;
		}
		if ("false".equalsIgnoreCase(s)) {
			return 0;
		}
		return new BigDecimal(s);
	}

	/**
	 * the value as an int; null gives 0
	 */
	public static int toInt(Object value) {
		Number n = toNumber(value);
		return n == null ? 0 : n.intValue();
	}

	/**
	 * the value as a long; null gives 0
	 */
	public static long toLong(Object value) {
		Number n = toNumber(value);
		return n == null ? 0L : n.longValue();
	}

	/**
	 * the value as a double; null gives 0
	 */
	public static double toDouble(Object value) {
		Number n = toNumber(value);
		return n == null ? 0D : n.doubleValue();
	}

	/**
	 * the value as a boolean: true for TRUE, a non-zero number, "true", "1", "yes", "y" or "on"
	 */
	public static boolean toBoolean(Object value) {
		if (value == null) {
			return false;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		if (value instanceof byte[]) {
			for (byte b : (byte[]) value) {
				if (b != 0) {
					return true;
				}
			}
			return false;
		}
		String s = toString(value).trim().toLowerCase();
		return s.equals("true") || s.equals("1") || s.equals("yes") || s.equals("y") || s.equals("on");
	}

	/**
	 * the value as a date; text is read in the usual patterns ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd",
	 * ...), numbers as milliseconds; empty text gives null
	 */
	public static Date toDate(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof LocalDateTime) {
			return Timestamp.valueOf((LocalDateTime) value);
		}
		if (value instanceof LocalDate) {
			return Date.from(((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant());
		}
		if (value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		String s = toString(value).trim();
		if (s.isEmpty()) {
			return null;
		}
		for (String pattern : DATE_PATTERNS) {
			if (pattern.replace("'", "").length() == s.length()) {
				try {
					SimpleDateFormat df = new SimpleDateFormat(pattern);
					df.setLenient(false);
					return df.parse(s);
				} catch (ParseException e) {
					// try the next pattern
				}
			}
		}
		throw new IllegalArgumentException("Not a date: " + s);
	}
}
