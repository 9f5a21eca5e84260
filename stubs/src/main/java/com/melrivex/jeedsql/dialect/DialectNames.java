package com.melrivex.jeedsql.dialect;

/**
 * the names of the SQL dialects (as SQL file suffixes and getDialectName give them); MariaDB
 * speaks the MySQL dialect and is named "MySQL"<br>
 * Replacement of the maker's library, written for this project.
 */
public class DialectNames {
	public static final String MYSQL = "MySQL";
	public static final String ORACLE = "Oracle";
	public static final String SQLSERVER = "SQLServer";
	public static final String POSTGRESQL = "PostgreSQL";
	public static final String H2 = "H2";
	public static final String DB2 = "DB2";

	/**
	 * the dialect name for a name written in any case or form ("mysql", "mariadb", "sqlserver",
	 * "mssql", "postgres"...); null for null, the name itself for an unknown one
	 */
	public static String toFormalName(String name) {
		if (name == null) {
			return null;
		}
		String s = name.trim().toLowerCase().replace(" ", "");
		switch (s) {
		case "mysql":
		case "mariadb":
			return MYSQL;
		case "oracle":
			return ORACLE;
		case "sqlserver":
		case "mssql":
		case "microsoftsqlserver":
			return SQLSERVER;
		case "postgresql":
		case "postgres":
			return POSTGRESQL;
		case "h2":
			return H2;
		case "db2":
			return DB2;
		default:
			return name.trim();
		}
	}

	/**
	 * whether the dialect is MySQL's (MySQL, MariaDB)
	 */
	public static boolean isMySqlFamily(String name) {
		return MYSQL.equals(toFormalName(name));
	}
}
