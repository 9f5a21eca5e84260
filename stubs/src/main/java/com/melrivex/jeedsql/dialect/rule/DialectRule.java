package com.melrivex.jeedsql.dialect.rule;

import com.melrivex.jeedsql.dialect.DialectNames;
import com.melrivex.jeedsql.type.DatabaseColumn;

/**
 * how the types of a dialect's columns map to the portable SQL types (varchar(n), uuid, int,
 * bigint, double, bit, date, timestamp, time, text, blob) and back; UUIDs are kept as char(36) in
 * MySQL and MariaDB<br>
 * Replacement of the maker's library, written for this project.
 */
public class DialectRule {
	private final String dialectName;

	private DialectRule(String dialectName) {
		this.dialectName = DialectNames.toFormalName(dialectName);
	}

	/**
	 * the rule of the dialect
	 */
	public static DialectRule getInstance(String dialectName) {
		return new DialectRule(dialectName);
	}

	/**
	 * the portable type of the column, null if it has none
	 */
	public String getColumnJeedSqlType(DatabaseColumn column) {
		String type = column.getType() == null ? "" : column.getType().toLowerCase();
		if (type.equals("char") && column.getLength() == 36) {
			return "uuid";
		}
		switch (type) {
		case "varchar":
		case "nvarchar":
		case "char":
		case "nchar":
		case "varchar2":
		case "nvarchar2":
		case "character varying":
			return "varchar(" + column.getLength() + ")";
		case "uuid":
		case "uniqueidentifier":
			return "uuid";
		case "int":
		case "integer":
		case "int4":
		case "mediumint":
		case "smallint":
		case "tinyint":
			return "int";
		case "bigint":
		case "int8":
			return "bigint";
		case "double":
		case "float":
		case "real":
		case "decimal":
		case "numeric":
		case "double precision":
		case "number":
			return "double";
		case "bit":
		case "boolean":
		case "bool":
			return "bit";
		case "date":
			return "date";
		case "datetime":
		case "datetime2":
		case "timestamp":
			return "timestamp";
		case "time":
			return "time";
		case "text":
		case "tinytext":
		case "mediumtext":
		case "longtext":
		case "clob":
		case "ntext":
			return "text";
		case "blob":
		case "tinyblob":
		case "mediumblob":
		case "longblob":
		case "varbinary":
		case "binary":
		case "bytea":
			return "blob";
		default:
			return null;
		}
	}

	/**
	 * the column's default in portable SQL (text quoted, current_timestamp), null if none
	 */
	public String getColumnJeedSqlDefaultValue(DatabaseColumn column) {
		String value = column.getDefaultValue();
		if (value == null) {
			return null;
		}
		String s = value.trim();
		if (s.isEmpty()) {
			String jeedType = getColumnJeedSqlType(column);
			return jeedType != null && jeedType.startsWith("varchar") ? "''" : null;
		}
		if (s.equalsIgnoreCase("null")) {
			return null;
		}
		if (s.toLowerCase().startsWith("current_timestamp") || s.equalsIgnoreCase("now()")) {
			return "current_timestamp";
		}
		if (s.startsWith("'")) {
			return s;
		}
		if (s.matches("-?\\d+(\\.\\d+)?")) {
			String jeedType = getColumnJeedSqlType(column);
			if (jeedType != null && jeedType.startsWith("varchar")) {
				return "'" + s + "'";
			}
			return s;
		}
		if (s.equalsIgnoreCase("b'1'") || s.equalsIgnoreCase("true")) {
			return "1";
		}
		if (s.equalsIgnoreCase("b'0'") || s.equalsIgnoreCase("false")) {
			return "0";
		}
		return "'" + s.replace("'", "''") + "'";
	}

	/**
	 * the column's type as the database writes it, with its length: "varchar(100)", "int", "uuid"...
	 */
	public String getColumnRawSqlType(DatabaseColumn column) {
		String type = column.getType() == null ? "" : column.getType().toLowerCase();
		switch (type) {
		case "varchar":
		case "nvarchar":
		case "char":
		case "nchar":
		case "varchar2":
		case "nvarchar2":
		case "varbinary":
		case "binary":
			return type + "(" + column.getLength() + ")";
		case "decimal":
		case "numeric":
			return type + "(" + column.getLength() + "," + column.getScale() + ")";
		default:
			return type;
		}
	}

	/**
	 * the database's type for the portable type and size, as getColumnRawSqlType writes it:
	 * ("varchar", 100) gives "varchar(100)"
	 */
	public String getColumnRawSqlType(String jeedSqlType, int size) {
		String type = jeedSqlType.toLowerCase().trim();
		int p = type.indexOf('(');
		if (p > 0) {
			type = type.substring(0, p).trim();
		}
		boolean mysql = DialectNames.isMySqlFamily(dialectName);
		switch (type) {
		case "varchar":
			return (DialectNames.ORACLE.equals(dialectName) ? "varchar2" : "varchar") + "(" + size + ")";
		case "uuid":
			return mysql ? "char(36)" : "varchar(36)";
		case "timestamp":
			return mysql ? "datetime" : "timestamp";
		case "text":
			return mysql ? "longtext" : "clob";
		case "blob":
			return mysql ? "longblob" : "blob";
		default:
			return type;
		}
	}
}
