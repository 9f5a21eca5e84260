package com.melrivex.common.advanced.db;

import com.melrivex.common.advanced.db.util.JdbcValues;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * the SQL types of the SQL layer: the java.sql.Types codes plus UUID (1048576), their names, and
 * the conversion of a value to the Java class of a type<br>
 * Replacement of the maker's library, written for this project.
 */
public class SqlTypes {
	/**
	 * the code of a UUID column (a uuid column of MariaDB, text elsewhere)
	 */
	public static final int UUID = 1048576;

	private static final Map<String, Integer> NAMES = new HashMap<String, Integer>();

	static {
		NAMES.put("uuid", UUID);
		NAMES.put("varchar", Types.VARCHAR);
		NAMES.put("nvarchar", Types.NVARCHAR);
		NAMES.put("char", Types.CHAR);
		NAMES.put("nchar", Types.NCHAR);
		NAMES.put("text", Types.LONGVARCHAR);
		NAMES.put("tinytext", Types.LONGVARCHAR);
		NAMES.put("mediumtext", Types.LONGVARCHAR);
		NAMES.put("longtext", Types.LONGVARCHAR);
		NAMES.put("clob", Types.CLOB);
		NAMES.put("int", Types.INTEGER);
		NAMES.put("integer", Types.INTEGER);
		NAMES.put("smallint", Types.SMALLINT);
		NAMES.put("tinyint", Types.TINYINT);
		NAMES.put("bigint", Types.BIGINT);
		NAMES.put("double", Types.DOUBLE);
		NAMES.put("float", Types.FLOAT);
		NAMES.put("real", Types.REAL);
		NAMES.put("decimal", Types.DECIMAL);
		NAMES.put("numeric", Types.NUMERIC);
		NAMES.put("bit", Types.BIT);
		NAMES.put("boolean", Types.BOOLEAN);
		NAMES.put("date", Types.DATE);
		NAMES.put("time", Types.TIME);
		NAMES.put("datetime", Types.TIMESTAMP);
		NAMES.put("timestamp", Types.TIMESTAMP);
		NAMES.put("binary", Types.BINARY);
		NAMES.put("varbinary", Types.VARBINARY);
		NAMES.put("blob", Types.BLOB);
		NAMES.put("longblob", Types.BLOB);
	}

	/**
	 * the code of a type name such as "varchar", "varchar(50)", "int", "uuid", "timestamp" (case
	 * ignored, length ignored); Types.OTHER for an unknown name
	 */
	public static int nameToType(String name) {
		if (name == null) {
			return Types.OTHER;
		}
		String s = name.trim().toLowerCase();
		int p = s.indexOf('(');
		if (p >= 0) {
			s = s.substring(0, p).trim();
		}
		Integer type = NAMES.get(s);
		return type == null ? Types.OTHER : type;
	}

	/**
	 * whether the type holds text
	 */
	public static boolean isChar(int type) {
		switch (type) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return true;
		default:
			return false;
		}
	}

	/**
	 * whether the type holds numbers
	 */
	public static boolean isNumber(int type) {
		switch (type) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.DECIMAL:
		case Types.NUMERIC:
			return true;
		default:
			return false;
		}
	}

	/**
	 * the value made into the Java class of the type: Integer, Long, Double, BigDecimal, Boolean,
	 * java.util.Date (Timestamp, java.sql.Date), UUID or text; null and empty text (for other than
	 * text types) give null
	 */
	public static Object cast(int type, Object value) {
		if (value == null) {
			return null;
		}
		if (isChar(type)) {
			return JdbcValues.toString(value);
		}
		if (value instanceof String && ((String) value).trim().isEmpty()) {
			return null;
		}
		switch (type) {
		case UUID:
			return JdbcValues.toUuid(value);
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return JdbcValues.toInt(value);
		case Types.BIGINT:
			return JdbcValues.toLong(value);
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			return JdbcValues.toDouble(value);
		case Types.DECIMAL:
		case Types.NUMERIC:
			Number n = JdbcValues.toNumber(value);
			return n instanceof BigDecimal ? n : new BigDecimal(n.toString());
		case Types.BIT:
		case Types.BOOLEAN:
			return JdbcValues.toBoolean(value);
		case Types.DATE:
			return new java.sql.Date(JdbcValues.toDate(value).getTime());
		case Types.TIMESTAMP:
			return new java.sql.Timestamp(JdbcValues.toDate(value).getTime());
		default:
			return value;
		}
	}
}
